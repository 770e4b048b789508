/*
 * Binds a ConversationFragment's list field to the view with the platform list id and its
 * empty-text field to the view with the platform empty id. Each view is looked up as required,
 * then cast to the field's type, and unbind sets both fields back to null.
 */
package sk.nornero.callme.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ConversationFragment$$ViewBinder<T extends ConversationFragment> implements ButterKnife.ViewBinder<T> {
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
