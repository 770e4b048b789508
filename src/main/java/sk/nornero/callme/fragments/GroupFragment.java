/*
 * Shows the contacts of one group, online ones first and then by username. The user can add
 * members, rename the group, delete it, or remove a member by long press. The group comes in as a
 * parcelable argument, and onViewCreated reads it into mGroup and starts the group-contacts
 * loader, whose URI ends in the group id. Menu actions and the long-press dialog ask for
 * confirmation through MaterialDialog, then start an UpdateGroupFlow or DeleteGroupFlow with this
 * fragment as delegate. A successful delete closes the screen, a rename updates mGroup and the
 * toolbar title, and failures are toasted when the flow supplies an error body.
 */
package sk.nornero.callme.fragments;

import android.content.CursorLoader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.AContactsFragment;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.flows.impl.DeleteGroupFlow;
import sk.nornero.callme.flows.impl.UpdateGroupFlow;
import sk.nornero.callme.services.io.DeleteGroupRequest;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.UpdateGroupRequest;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.rest.Group;
import sk.nornero.callme.utils.Log;

public class GroupFragment extends AContactsFragment implements DeleteGroupFlow.Delegate, UpdateGroupFlow.Delegate {

  /**
   * The argument key is prefixed with the class name, e.g. "GroupFragmentBUNDLE_GROUP".
   */
  private static final String BUNDLE_GROUP = GroupFragment.class.getSimpleName() + "BUNDLE_GROUP";

  /**
   * Set only in onViewCreated, yet every action and onCreateLoader read it, so the fragment needs
   * its group argument.
   */
  private Group mGroup;

  public static GroupFragment newInstance(Group group) {
    GroupFragment f = new GroupFragment();

    Bundle b = new Bundle();
    b.putParcelable(BUNDLE_GROUP, group);
    f.setArguments(b);

    return f;
  }

  /*==============================================
  * Lifecycle
  * ==============================================*/

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getArguments() != null) {
      mGroup = getArguments().getParcelable(BUNDLE_GROUP);
      // The toolbar shows this name until a rename succeeds and replaces it.
      setToolbarTitle(mGroup.name);
      initLoader(LOADER_GROUPS_CONTACTS);
    }
  }

  /*==============================================
  * Data actions
  * ==============================================*/

  private void removeMember(Contact contact) {
    // Removal sends the same USER request type that GroupAddMemberFragment uses to add a member,
    // carrying the group id and the contact's userId.
    FlowManager.get()
        .factory()
        .updateGroupFlow(new UpdateGroupRequest(mGroup.id, UpdateGroupRequest.Type.USER, contact.userId), GroupFragment.this)
        .onStart();
  }

  private void renameGroup(String newGroupName) {
    FlowManager.get()
        .factory()
        .updateGroupFlow(new UpdateGroupRequest(mGroup.id, UpdateGroupRequest.Type.NAME, newGroupName), GroupFragment.this)
        .onStart();
  }

  private void deleteGroup() {
    FlowManager.get()
        .factory()
        .deleteGroupFlow(new DeleteGroupRequest(mGroup.id), GroupFragment.this)
        .onStart();
  }

  /*==============================================
  * ToolbarFragment
  * ==============================================*/
  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Adds the group menu items after whatever the superclass has put in.
    inflater.inflate(R.menu.menu_fragment_group, menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_add_member:
        // Passes the current mGroup, so a name changed earlier on this screen is carried along.
        showFragment(GroupAddMemberFragment.newInstance(mGroup), R.id.container, true);
        break;
      case R.id.action_rename_group:
        new MaterialDialog.Builder(getActivity())
            .title(R.string.dialog_rename_group_title)
            .positiveText(R.string.dialog_ok)
            .negativeText(R.string.dialog_cancel)
            .inputType(InputType.TYPE_CLASS_TEXT)
            .input(mGroup.name, mGroup.name, new MaterialDialog.InputCallback() {
              @Override public void onInput(MaterialDialog dialog, CharSequence input) {
                renameGroup(input.toString());
              }
            })
            .show();
        break;
      case R.id.action_delete_group:
        new MaterialDialog.Builder(getActivity())
            .title(R.string.dialog_delete_group_title)
            .content(String.format(getString(R.string.dialog_delete_group_content), mGroup.name))
            .positiveText(getString(R.string.dialog_ok))
            .negativeText(R.string.dialog_cancel)
            .callback(new MaterialDialog.ButtonCallback() {
              // Only the positive button starts the deletion; cancel just closes the dialog.
              @Override public void onPositive(MaterialDialog dialog) {
                deleteGroup();
              }
            })
            .show();
        break;
    }
    // Every case still returns the superclass result instead of returning true itself.
    return super.onOptionsItemSelected(item);
  }

  /*==============================================
   * AContactsFragment
   * ==============================================*/
  @Override protected CursorLoader onCreateLoader(int id) {
    // Online contacts come first and then alphabetical order, e.g. an online "zoe" is listed
    // before an offline "adam".
    return new CursorLoader(getActivity(),
        DataModel.URI_GROUPS_CONTACTS.buildUpon().appendPath(Integer.toString(mGroup.id)).build(),
        Contact.PROJECTION,
        null, null,
        "online DESC, username ASC");
  }

  @Override public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
    // Declared final so the dialog callback can still use it after this method returns.
    final Contact contact = getContact(position);

    new MaterialDialog.Builder(getActivity())
        .title(R.string.dialog_remove_member_title)
        .content(String.format(getString(R.string.dialog_remove_member_content), contact.username, mGroup.name))
        .positiveText(R.string.dialog_ok)
        .negativeText(R.string.dialog_cancel)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override public void onPositive(MaterialDialog dialog) {
            removeMember(contact);
          }
        })
        .show();

    // Returning true consumes the long press.
    return true;
  }

  /*==============================================
   * DeleteGroupFlow.Delegate
   * ==============================================*/
  @Override public void onDeleteGroupSucceed(int groupId) {
    // The group no longer exists, so its screen is closed.
    finish();
  }

  @Override public void onDeleteGroupFailed(ErrorResponse errorResponse) {
    Log.p(this, "onDeleteGroupFailed: " + errorResponse);
    // Without an error body the failure is only logged.
    if (errorResponse != null) toast(errorResponse.message);
  }

  /*==============================================
   * UpdateGroupFlow.Delegate
   * ==============================================*/
  @Override public void onUpdateGroupUserSucceed(@NonNull String userId, int groupId) {
    Log.p(this, "onUpdateGroupUserSucceed: " + userId);
  }

  @Override public void onUpdateGroupFailed(@Nullable ErrorResponse errorResponse) {
    Log.p(this, "onUpdateGroupFailed: " + errorResponse);
    if (errorResponse != null) toast(errorResponse.message);
  }

  @Override public void onUpdateGroupNameSucceed(@NonNull String groupName, int groupId) {
    Log.p(this, "onUpdateGroupNameSucceed: " + groupName + " groupId: " + groupId);
    // Keeps the local copy in step so later dialogs and the add-member screen use the new name.
    mGroup.name = groupName;
    setToolbarTitle(groupName);
  }
}
