/*
 * Fills a FriendsExpandableAdapter.GroupHolder with the header title and summary views found by id
 * in the header row, and clears both fields on unbind; GroupHolder's constructor triggers bind via
 * ButterKnife.bind.
 */
package sk.nornero.callme.adapters;

import android.view.View;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

public class FriendsExpandableAdapter$GroupHolder$$ViewBinder<T extends FriendsExpandableAdapter.GroupHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friend_request_header_title, "field 'title'");
    target.title = finder.castView(view, R.id.friend_request_header_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.friend_request_header_summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.friend_request_header_summary, "field 'summary'");
  }

  /**
   * Nulling the fields drops the holder's references to the row views.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.summary = null;
  }
}
