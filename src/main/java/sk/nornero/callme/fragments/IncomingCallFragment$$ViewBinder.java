/*
 * Connects the incoming-call layout's two accept buttons to the fragment's accept methods, on top
 * of the shared call views bound by the parent binder. No fields are stored, so unbind only
 * delegates to the parent.
 */
package sk.nornero.callme.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.CallFragment$$ViewBinder;

public class IncomingCallFragment$$ViewBinder<T extends IncomingCallFragment> extends CallFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Both views are required, so a layout missing videoIn or callAcceptIn fails while binding.
    view = finder.findRequiredView(source, R.id.videoIn, "method 'onAcceptVideoCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAcceptVideoCall();
      }
    });
    view = finder.findRequiredView(source, R.id.callAcceptIn, "method 'onAcceptAudioCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAcceptAudioCall();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
