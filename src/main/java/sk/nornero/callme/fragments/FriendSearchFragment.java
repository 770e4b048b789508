/*
 * Lets the user find another user by a search query, then either send that user a friendship
 * request or, when nobody matches, invite someone by email. A submitted query goes to the
 * service's searchUsers call, and SearchUserHandler takes the first returned contact, or null on
 * an empty list or a failure. It stores that contact in searchedContact and switches the result
 * panel between the add-friend button and the email form. Clearing the query text puts the screen
 * back to the info text. Adding a friend runs a CreateFriendshipFlow with this fragment as
 * delegate, which closes the screen on success, and inviting posts an InviteRequest and toasts the
 * reply's message.
 */
package sk.nornero.callme.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.ToolbarFragment;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.flows.impl.CreateFriendshipFlow;
import sk.nornero.callme.services.io.CreateFriendshipRequest;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.InviteRequest;
import sk.nornero.callme.services.io.InviteResponse;
import sk.nornero.callme.services.io.StatusResponse;
import sk.nornero.callme.services.models.rest.DetailedContact;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;
import sk.nornero.callme.views.transformations.CircleTransformation;

public class FriendSearchFragment extends ToolbarFragment implements SearchView.OnQueryTextListener,
    CreateFriendshipFlow.Delegate {

  public static FriendSearchFragment newInstance() {
    return new FriendSearchFragment();
  }

  @Bind(R.id.Fragment_Search_SearchView_searchFriend) SearchView mSearchView;
  @Bind(R.id.Fragment_Search_TextView_info) TextView info;
  @Bind(R.id.Fragment_Search_TextView_name) TextView name;
  @Bind(R.id.Fragment_Search_TextView_userInfo) TextView userInfo;
  @Bind(R.id.Fragment_Search_TextView_image) ImageView image;
  @Bind(R.id.Fragment_Search_Container_user) View userContainer;
  @Bind(R.id.Fragment_Search_Container_email) View emailContainer;
  @Bind(R.id.Fragment_Search_Button_add) Button addFriend;
  @Bind(R.id.Fragment_Search_Button_send) Button sendEmail;
  @Bind(R.id.Fragment_Search_EditText_email) EditText email;
  @Bind(R.id.Fragment_Search_CheckBox_agree) CheckBox mAgree;

  /**
   * The last submitted query, reset to null when the search text is rejected as empty.
   */
  private String mQuery;
  private SearchUserHandler searchUserHandler = new SearchUserHandler();
  /**
   * The contact shown in the result panel. Null means no match, the state in which the email
   * invite form replaces the add button.
   */
  private DetailedContact searchedContact;

  /*==============================================
  * Lifecycle
  * ==============================================*/
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so onPrepareOptionsMenu below is called for this fragment at all.
    setHasOptionsMenu(true);
    showBackButton(true);
    setToolbarTitle(R.string.title_search);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_friend_search, container, false);
  }

  @Override public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Empties the menu so the toolbar shows no actions while this screen is up.
    menu.clear();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fills every @Bind field; the listener and checkbox calls below would hit null fields without
    // it.
    ButterKnife.bind(this, view);
    mSearchView.setOnQueryTextListener(this);
    // The agreement box starts unchecked each time the view is created, so every invite needs a
    // fresh tick.
    mAgree.setChecked(false);
  }

  @Override public void onStart() {
    super.onStart();
    mSearchView.requestFocus();
  }

  /*==============================================
 * OnQueryTextListener
 * ==============================================*/
  @Override public boolean onQueryTextSubmit(String query) {
    // The reply arrives later in searchUserHandler. Returning true tells the SearchView the submit
    // is handled, so it skips its default action.
    getServiceInterface().searchUsers(query, searchUserHandler);
    mQuery = query;
    return true;
  }

  @Override public boolean onQueryTextChange(String newText) {
    boolean result = false;
    // When Strings.isValid rejects the text, the previous result and query are dropped and the
    // info text returns. For any other typing the result stays, and false leaves the change to the
    // SearchView.
    if (!Strings.isValid(newText)) {
      info.setVisibility(View.VISIBLE);
      userContainer.setVisibility(View.GONE);
      searchedContact = null;
      mQuery = null;
      result = true;
    }
    return result;
  }

  /*==============================================
 * Bind
 * ==============================================*/
  private void bindDetailedContact() {
    // With a contact, shows its username and its picture cut to a circle, using the default avatar
    // while loading or on error. Without one, shows the not-found texts and icon.
    if (searchedContact != null) {
      name.setText(searchedContact.username);
      Picasso.with(getActivity())
          .load(searchedContact.getPicture())
          .placeholder(R.drawable.friend_avatar_man)
          .error(R.drawable.friend_avatar_man)
          .transform(new CircleTransformation())
          .into(image);
      userInfo.setText(R.string.search_friends_info_add_friend);
    } else {
      name.setText(R.string.empty_search_user);
      userInfo.setText(R.string.empty_search_friend_info_add_friend);
      Picasso.with(getActivity())
          .load(R.drawable.ic_search_no_user_found)
          .into(image);
    }
  }

  /*============================================== OnClick*/
  @OnClick(R.id.Fragment_Search_Button_add) public void onAddFriendClicked() {
    // The friendship request is built from the found contact's user id; the button shows only
    // when searchedContact is set.
    FlowManager.get().factory().createFriendship(new CreateFriendshipRequest(searchedContact.userId), FriendSearchFragment.this).onStart();
  }

  /**
   * Invite replies only give feedback. Success toasts the server's message, and failure toasts the
   * error body's message; the form is left as it is.
   */
  private Callback<InviteResponse> mInviteCallback = new Callback<InviteResponse>() {
    @Override public void success(InviteResponse inviteResponse, Response response) {
      if (inviteResponse != null) toast(inviteResponse.message);
    }

    @Override public void failure(RetrofitError error) {
      showError(error);
    }
  };

  @OnClick(R.id.Fragment_Search_Button_send) public void onSendEmailClicked() {
    // The agreement box is checked first. Only then is the email field passed to Strings.isValid
    // with the empty-field error text, and the request is sent only when that returns true.
    if (mAgree.isChecked()) {
      if (Strings.isValid(email, getString(R.string.error_empty_field))) {
        getServiceInterface().invite(new InviteRequest(email.getText().toString()), mInviteCallback);
      }
    } else {
      toast(R.string.toast_need_to_agree);
    }
  }

  /*==============================================
  * CreateFriendshipFlow.Delegate
  * ==============================================*/
  @Override public void onCreateFriendshipSucceed(@NonNull String userId, @NonNull StatusResponse statusResponse) {
    Log.p(this, "onCreateFriendshipSucceed");
    toast(statusResponse.message);
    // The screen closes after the toast, once the request is accepted.
    finish();
  }

  @Override public void onCreateFriendshipFailed(@NonNull String userId, @Nullable RetrofitError error,
      @Nullable ErrorResponse errorResponse) {
    Log.p(this, "onCreateFriendshipFailed");
    // Only the RetrofitError is shown; the flow's errorResponse is not used. A null error makes
    // showError throw inside its try, so no toast appears.
    showError(error);
  }

  private void showError(RetrofitError error) {
    try {
      // Parses the error body as ErrorResponse. Any exception here, such as a null error or a null
      // parsed body, is caught and only printed, so the user sees no message.
      ErrorResponse errorResponse = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
      toast(errorResponse.message);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /*==============================================
 * Search callback
 * ==============================================*/
  private class SearchUserHandler implements Callback<List<DetailedContact>> {
    /**
     * Only the first match is used: a list of three contacts shows just index 0. Null or an empty
     * list counts as no match.
     */
    @Override public void success(List<DetailedContact> detailedContacts, Response response) {
      switchViews((detailedContacts != null && !detailedContacts.isEmpty()) ? detailedContacts.get(0)
          : null);
    }

    @Override public void failure(RetrofitError error) {
      // A failed search is handled the same way as no match, so the user is offered the email
      // invite.
      switchViews(null);
    }

    /**
     * Hides the info text and shows the result panel with either the add button (contact found) or
     * the email form (none). searchedContact is set before bindDetailedContact, which reads it.
     */
    private void switchViews(DetailedContact contact) {
      info.setVisibility(View.GONE);
      userContainer.setVisibility(View.VISIBLE);
      if (contact != null) {
        addFriend.setVisibility(View.VISIBLE);
        emailContainer.setVisibility(View.GONE);
      } else {
        addFriend.setVisibility(View.GONE);
        emailContainer.setVisibility(View.VISIBLE);
      }
      searchedContact = contact;
      bindDetailedContact();
    }
  }
}
