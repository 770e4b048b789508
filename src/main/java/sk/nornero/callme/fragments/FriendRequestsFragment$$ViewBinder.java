/*
 * Binds FriendRequestsFragment's expandable list field to the view with the platform list id,
 * found as a required view and cast to the field's type. unbind clears the field to null.
 */
package sk.nornero.callme.fragments;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

public class FriendRequestsFragment$$ViewBinder<T extends FriendRequestsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mExpandableListOfRequests'");
    target.mExpandableListOfRequests = finder.castView(view, android.R.id.list, "field 'mExpandableListOfRequests'");
  }

  @Override public void unbind(T target) {
    target.mExpandableListOfRequests = null;
  }
}
