package sk.nornero.callme.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

/**
 * Header binding: the layout must contain both the title and summary ids, each of TextView type.
 */
public class FriendsExpandableAdapter$GroupHolder$$ViewBinder<T extends FriendsExpandableAdapter.GroupHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.friend_request_header_title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.friend_request_header_title, "field 'title'");
    view = (View) finder.findRequiredView(source, R.id.friend_request_header_summary, "field 'summary'");
    target.summary = (TextView) finder.castView(view, R.id.friend_request_header_summary, "field 'summary'");
  }

  /**
   * Drops both view references held by the header holder.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.summary = null;
  }
}
