/*
 * Binds the outgoing-call layout's audio/video checkbox into the fragment, after the parent
 * binder's shared call views, and clears it on unbind. The view is required, so a layout without
 * it fails while binding.
 */
package sk.nornero.callme.fragments;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.CallFragment$$ViewBinder;

public class OutgoingCallFragment$$ViewBinder<T extends OutgoingCallFragment> extends CallFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.audioVideoCall, "field 'audioVideo'");
    target.audioVideo = finder.castView(view, R.id.audioVideoCall, "field 'audioVideo'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.audioVideo = null;
  }
}
