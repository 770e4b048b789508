/*
 * Wires the backToCall view of a CallChatFragment to its onBackToCallClicked method, after the
 * CallFragment binder has bound the inherited views; unbinding only defers to that parent binder,
 * because this binder assigns no fields.
 */
package sk.nornero.callme.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.CallFragment$$ViewBinder;

public class CallChatFragment$$ViewBinder<T extends CallChatFragment> extends CallFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.backToCall, "method 'onBackToCallClicked'");
    // DebouncingOnClickListener ignores a click that follows another one too quickly, so one tap
    // cannot start the return to the call twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBackToCallClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
  }
}
