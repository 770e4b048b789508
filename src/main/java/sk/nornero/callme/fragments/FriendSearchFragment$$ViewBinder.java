/*
 * Looks up each view the friend search screen needs inside source, casts it to the field's type
 * and stores it on the target fragment, then hooks the add and send buttons to the fragment's
 * click methods. bind must run before the fragment touches any of these fields. unbind clears the
 * same eleven fields that bind set. Every lookup is required, so a layout missing one of these ids
 * fails inside bind instead of leaving a null field to fail later.
 */
package sk.nornero.callme.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import sk.nornero.callme.R;

public class FriendSearchFragment$$ViewBinder<T extends FriendSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.Fragment_Search_SearchView_searchFriend, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.Fragment_Search_SearchView_searchFriend, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.Fragment_Search_TextView_info, "field 'info'");
    target.info = finder.castView(view, R.id.Fragment_Search_TextView_info, "field 'info'");
    view = finder.findRequiredView(source, R.id.Fragment_Search_TextView_name, "field 'name'");
    target.name = finder.castView(view, R.id.Fragment_Search_TextView_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.Fragment_Search_TextView_userInfo, "field 'userInfo'");
    target.userInfo = finder.castView(view, R.id.Fragment_Search_TextView_userInfo, "field 'userInfo'");
    view = finder.findRequiredView(source, R.id.Fragment_Search_TextView_image, "field 'image'");
    target.image = finder.castView(view, R.id.Fragment_Search_TextView_image, "field 'image'");
    // userContainer and emailContainer are declared as plain View, so the found view is stored
    // without a cast.
    view = finder.findRequiredView(source, R.id.Fragment_Search_Container_user, "field 'userContainer'");
    target.userContainer = view;
    view = finder.findRequiredView(source, R.id.Fragment_Search_Container_email, "field 'emailContainer'");
    target.emailContainer = view;
    // The description names both the field and the click method, so an error for a missing view
    // points at both users of this id.
    view = finder.findRequiredView(source, R.id.Fragment_Search_Button_add, "field 'addFriend' and method 'onAddFriendClicked'");
    target.addFriend = finder.castView(view, R.id.Fragment_Search_Button_add, "field 'addFriend'");
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap does not start
    // two friendship requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddFriendClicked();
      }
    });
    // The send button is wired the same way as the add button, with the invite click method as its
    // target.
    view = finder.findRequiredView(source, R.id.Fragment_Search_Button_send, "field 'sendEmail' and method 'onSendEmailClicked'");
    target.sendEmail = finder.castView(view, R.id.Fragment_Search_Button_send, "field 'sendEmail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSendEmailClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.Fragment_Search_EditText_email, "field 'email'");
    target.email = finder.castView(view, R.id.Fragment_Search_EditText_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.Fragment_Search_CheckBox_agree, "field 'mAgree'");
    target.mAgree = finder.castView(view, R.id.Fragment_Search_CheckBox_agree, "field 'mAgree'");
  }

  /**
   * Clears the same eleven fields that bind set. The click listeners set on the two buttons are
   * left on those views.
   */
  @Override public void unbind(T target) {
    target.mSearchView = null;
    target.info = null;
    target.name = null;
    target.userInfo = null;
    target.image = null;
    target.userContainer = null;
    target.emailContainer = null;
    target.addFriend = null;
    target.sendEmail = null;
    target.email = null;
    target.mAgree = null;
  }
}
