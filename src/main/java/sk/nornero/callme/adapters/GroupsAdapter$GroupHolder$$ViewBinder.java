/*
 * Fills a GroupsAdapter.GroupHolder with the group name and size text views found by id in the
 * row, and nulls both on unbind; GroupHolder's constructor calls it through ButterKnife.bind.
 */
package sk.nornero.callme.adapters;

import android.view.View;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

public class GroupsAdapter$GroupHolder$$ViewBinder<T extends GroupsAdapter.GroupHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.li_group_name, "field 'name'");
    target.name = finder.castView(view, R.id.li_group_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.li_group_size, "field 'size'");
    target.size = finder.castView(view, R.id.li_group_size, "field 'size'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.size = null;
  }
}
