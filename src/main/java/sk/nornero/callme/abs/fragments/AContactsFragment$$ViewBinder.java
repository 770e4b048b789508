/*
 * Implements ButterKnife's ViewBinder for AContactsFragment. bind looks up the platform list and
 * empty views in the source and assigns them to the fragment's fields; findRequiredView throws,
 * quoting the field description, if either is absent. unbind clears both fields so the fragment no
 * longer holds the views.
 */
package sk.nornero.callme.abs.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AContactsFragment$$ViewBinder<T extends AContactsFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
        target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
        view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyTextView'");
        target.mEmptyTextView = finder.castView(view, android.R.id.empty, "field 'mEmptyTextView'");
    }

    @Override
    public void unbind(T target) {
        target.mListView = null;
        target.mEmptyTextView = null;
    }
}
