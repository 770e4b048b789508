/*
 * Finds the standard list and empty views in source, casts them and stores them on the target
 * fragment, and unbind clears both fields. Both lookups are required, so a layout without
 * android.R.id.list or android.R.id.empty fails in bind.
 */
package sk.nornero.callme.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class GroupAddMemberFragment$$ViewBinder<T extends GroupAddMemberFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyTextView'");
    target.mEmptyTextView = finder.castView(view, android.R.id.empty, "field 'mEmptyTextView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mEmptyTextView = null;
  }
}
