/*
 * Lists the contacts that can be put into a given group and adds the one the user taps. The group
 * arrives as a parcelable argument from newInstance. onViewCreated binds the list, attaches a
 * GroupAddMemberAdapter and starts the contacts loader, whose onCreateLoader builds a content URI
 * ending in the group id, sorted by username. Each finished cursor goes to the adapter. A tap runs
 * an UpdateGroupFlow of type USER for that contact, and its results are only logged.
 */
package sk.nornero.callme.fragments;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.LoaderFragment;
import sk.nornero.callme.adapters.GroupAddMemberAdapter;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.flows.impl.UpdateGroupFlow;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.UpdateGroupRequest;
import sk.nornero.callme.services.models.rest.ContactGroupId;
import sk.nornero.callme.services.models.rest.Group;
import sk.nornero.callme.utils.Log;

public class GroupAddMemberFragment extends LoaderFragment implements AdapterView.OnItemClickListener, UpdateGroupFlow.Delegate {
  /**
   * The argument key is prefixed with the class name, e.g. "GroupAddMemberFragmentBUNDLE_GROUP".
   */
  private static final String BUNDLE_GROUP = GroupAddMemberFragment.class.getSimpleName() + "BUNDLE_GROUP";

  private GroupAddMemberAdapter mAdapter;
  private Group mGroup;

  @Bind(android.R.id.list) ListView mListView;
  @Bind(android.R.id.empty) TextView mEmptyTextView;

  public static GroupAddMemberFragment newInstance(Group group) {
    GroupAddMemberFragment f = new GroupAddMemberFragment();

    Bundle b = new Bundle();
    b.putParcelable(BUNDLE_GROUP, group);
    f.setArguments(b);

    return f;
  }

  /*==============================================
   * Lifecycle
   * ==============================================*/
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_group_add_member, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
    setToolbarTitle(getString(R.string.action_add_member));

    // The ListView shows the empty text view whenever the adapter has no rows.
    mListView.setEmptyView(mEmptyTextView);
    mAdapter = new GroupAddMemberAdapter(getActivity(), ContactGroupId.class, R.layout.item_group_add_member);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);
    // setNestedScrollingEnabled exists only from API 21 (LOLLIPOP), hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mListView.setNestedScrollingEnabled(true);

    // mGroup is read before initLoader because onCreateLoader uses mGroup.id. Without arguments no
    // loader starts and the list stays on its empty view.
    if (getArguments() != null) {
      mGroup = getArguments().getParcelable(BUNDLE_GROUP);
      initLoader(LOADER_CONTACTS_GROUP_ID);
    }
  }

  /*==============================================
   * LoaderFragment
   * ==============================================*/
  @Override protected void onSetEmptyView(int emptyStringResource) {
    super.onSetEmptyView(emptyStringResource);
    // Puts the string resource chosen by LoaderFragment into the empty view as well.
    mEmptyTextView.setText(emptyStringResource);
  }

  /*==============================================
   * LoaderCallbacks
   * ==============================================*/
  @Override protected CursorLoader onCreateLoader(int id) {
    // For group id 7, the URI is URI_CONTACTS_GROUP_ID with the path segment "7" appended; rows
    // come back ordered by username.
    return new CursorLoader(getActivity(),
        DataModel.URI_CONTACTS_GROUP_ID.buildUpon().appendPath(Integer.toString(mGroup.id)).build(),
        ContactGroupId.PROJECTION, null, null, "username ASC");
  }

  @Override public void onLoadFinished(Loader loader, Cursor data) {
    super.onLoadFinished(loader, data);
    // Hands the new cursor to the adapter so the list shows the latest contacts.
    mAdapter.changeCursor(data);
  }

  @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // position is the row index in the adapter. The request pairs the group id with that row's
    // userId.
    ContactGroupId cg = mAdapter.getItem(position);
    FlowManager.get()
        .factory()
        .updateGroupFlow(new UpdateGroupRequest(mGroup.id, UpdateGroupRequest.Type.USER, cg.userId), GroupAddMemberFragment.this)
        .onStart();
  }

  /*==============================================
   * UpdateGroupFlow.Delegate
   * ==============================================*/
  @Override public void onUpdateGroupUserSucceed(@NonNull String userId, int groupId) {
    // Success and failure are only logged; the screen gives the user no feedback.
    Log.p(this, "onUpdateGroupUserSucceed: " + userId + "  groupId: " + groupId);
  }

  @Override public void onUpdateGroupFailed(@Nullable ErrorResponse errorResponse) {
    Log.p(this, "onUpdateGroupFailed: " + errorResponse);
  }

  @Override public void onUpdateGroupNameSucceed(@NonNull String groupName, int groupId) {
    Log.p(this, "onUpdateGroupNameSucceed: " + groupName + " groupId: " + groupId);
  }
}
