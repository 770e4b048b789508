/*
 * Fills a GroupAddMemberAdapter.MemberHolder with the username text and the icon image found by id
 * in the member row, and nulls both fields on unbind. MemberHolder's constructor runs bind via
 * ButterKnife.bind after the base holder is set up.
 */
package sk.nornero.callme.adapters;

import android.view.View;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

public class GroupAddMemberAdapter$MemberHolder$$ViewBinder<T extends GroupAddMemberAdapter.MemberHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_member_username, "field 'username'");
    target.username = finder.castView(view, R.id.add_member_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.add_member_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.add_member_icon, "field 'icon'");
  }

  @Override public void unbind(T target) {
    target.username = null;
    target.icon = null;
  }
}
