/*
 * Binds the in-progress call screen's views to the fragment's fields and click handlers, after the
 * parent binder has bound the shared call views, and clears those fields again on unbind. Each
 * lookup uses findRequiredView, so a layout missing one of these ids fails at bind time with the
 * quoted field description. castView then converts the found view to the field's declared type.
 */
package sk.nornero.callme.fragments;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.markushi.ui.CircleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.CallFragment$$ViewBinder;

public class InProgressCallFragment$$ViewBinder<T extends InProgressCallFragment> extends CallFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.toolButtonsLayout, "field 'mToolButtonsLayout'");
    target.mToolButtonsLayout = finder.castView(view, R.id.toolButtonsLayout, "field 'mToolButtonsLayout'");
    view = finder.findRequiredView(source, R.id.audioVideoCall, "field 'video' and method 'onVideoClicked'");
    target.video = finder.castView(view, R.id.audioVideoCall, "field 'video'");
    // Debounced listeners forward taps to the fragment's handler methods through the captured
    // final target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onVideoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.callChat, "field 'mCallChat' and method 'onCallChatClicked'");
    target.mCallChat = finder.castView(view, R.id.callChat, "field 'mCallChat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCallChatClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.Fragment_Call_video, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.Fragment_Call_video, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.Fragment_Call_smallUserImage, "field 'mSmallUserImage'");
    target.mSmallUserImage = finder.castView(view, R.id.Fragment_Call_smallUserImage, "field 'mSmallUserImage'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the fields this binder set are nulled here; the parent's unbind, called first, handles
    // the shared ones, so no view references outlive the destroyed view.
    target.mToolButtonsLayout = null;
    target.video = null;
    target.mCallChat = null;
    target.mVideoView = null;
    target.mSmallUserImage = null;
  }
}
