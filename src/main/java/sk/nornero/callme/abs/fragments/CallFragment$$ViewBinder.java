/*
 * Wires a CallFragment's view fields and click handlers from an inflated layout, and clears them
 * again on unbind. The speaker, microphone and user image are looked up as optional, so a layout
 * without them leaves those fields null and attaches no listener. The name, status and decline
 * views are required, and lookup fails without them. Each listener debounces clicks and forwards
 * the click to the matching fragment method.
 */
package sk.nornero.callme.abs.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import at.markushi.ui.CircleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import sk.nornero.callme.R;
import sk.nornero.callme.views.FontTextView;
import sk.nornero.callme.views.TimerTextView;

public class CallFragment$$ViewBinder<T extends CallFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookup stores a null result as is, and the listener below is attached only when the
    // view exists, so onSpeakerClicked never runs without a speaker view.
    view = finder.findOptionalView(source, R.id.speaker, null);
    target.speaker = finder.castView(view, R.id.speaker, "field 'speaker'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onSpeakerClicked();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.microphone, null);
    target.microphone = finder.castView(view, R.id.microphone, "field 'microphone'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMicrophoneClicked();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.Fragment_Call_userImage, null);
    target.mUserImage = finder.castView(view, R.id.Fragment_Call_userImage, "field 'mUserImage'");
    view = finder.findRequiredView(source, R.id.Fragment_Call_userName, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.Fragment_Call_userName, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.Fragment_Call_callStatus, "field 'mCallStatus'");
    target.mCallStatus = finder.castView(view, R.id.Fragment_Call_callStatus, "field 'mCallStatus'");
    view = finder.findRequiredView(source, R.id.callDecline, "field 'callDecline' and method 'onCallDecline'");
    target.callDecline = finder.castView(view, R.id.callDecline, "field 'callDecline'");
    // No null check here, because findRequiredView has already failed if the decline button is
    // missing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCallDecline();
      }
    });
  }

  /**
   * Drops every bound view reference so the fragment keeps no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.speaker = null;
    target.microphone = null;
    target.mUserImage = null;
    target.mUserName = null;
    target.mCallStatus = null;
    target.callDecline = null;
  }
}
