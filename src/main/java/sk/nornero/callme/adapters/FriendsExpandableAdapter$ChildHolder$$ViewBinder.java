/*
 * Wires the friend-request row views into a FriendsExpandableAdapter.ChildHolder: bind finds each
 * of the five required views by id in the row, casts it to the field's type and stores it, and
 * unbind clears the same fields. ChildHolder's constructor reaches bind through ButterKnife.bind,
 * so the holder is filled before getChildView uses it.
 */
package sk.nornero.callme.adapters;

import android.view.View;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

public class FriendsExpandableAdapter$ChildHolder$$ViewBinder<T extends FriendsExpandableAdapter.ChildHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the row layout lacks the id; the quoted field name goes into the
    // error message.
    view = finder.findRequiredView(source, R.id.friend_request_contact_name, "field 'name'");
    target.name = finder.castView(view, R.id.friend_request_contact_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.friend_request_contact_message, "field 'message'");
    target.message = finder.castView(view, R.id.friend_request_contact_message, "field 'message'");
    view = finder.findRequiredView(source, R.id.friend_request_avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.friend_request_avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.friend_request_add, "field 'buttonAdd'");
    target.buttonAdd = finder.castView(view, R.id.friend_request_add, "field 'buttonAdd'");
    view = finder.findRequiredView(source, R.id.friend_request_delete, "field 'buttonDelete'");
    target.buttonDelete = finder.castView(view, R.id.friend_request_delete, "field 'buttonDelete'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.message = null;
    target.avatar = null;
    target.buttonAdd = null;
    target.buttonDelete = null;
  }
}
