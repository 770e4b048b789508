/*
 * Binds ToolbarActivity's tab layout, content container and network-state banner by id from the
 * given source. A missing view fails with a message that names the field. unbind clears the same
 * three fields; after that, the activity's null checks on the banner skip its work.
 */
package sk.nornero.callme.abs.activities;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

public class ToolbarActivity$$ViewBinder<T extends sk.nornero.callme.abs.activities.ToolbarActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.network_state, "field 'mNetworkState'");
    target.mNetworkState = finder.castView(view, R.id.network_state, "field 'mNetworkState'");
  }

  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mContainer = null;
    target.mNetworkState = null;
  }
}
