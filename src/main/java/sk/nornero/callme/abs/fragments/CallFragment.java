/*
 * Base for the call screens: it shows the contact being called and routes speaker, mute, ringing
 * and session actions to the hosting CallActivity, which holds the call state. Nearly every method
 * goes through getCallActivity, so the fragment must be attached to a CallActivity whenever they
 * run. It registers as a session listener in onCreate and unregisters in onDestroy, starting the
 * status timer when a session activates and stopping it on destroy. Success hands the session to
 * the activity and removes this fragment, and failure finishes the screen.
 */
package sk.nornero.callme.abs.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import at.markushi.ui.CircleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import sk.nornero.callme.R;
import sk.nornero.callme.activities.CallActivity;
import sk.nornero.callme.flows.CallSessionFlow;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.services.io.DefaultResponse;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.sessions.impl.CallSession;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.views.FontTextView;
import sk.nornero.callme.views.TimerTextView;

public abstract class CallFragment<T extends DefaultResponse>
        extends LoaderFragment<T>
        implements CallSessionFlow.Delegate,
                   CallActivity.CallSessionListener {

    /**
     * Optional views that a subclass layout may leave out; the binder then leaves them null, so
     * they are used only behind a null check or from their own click handlers.
     */
    @Nullable
    @Bind(R.id.Fragment_Call_userImage)            protected ImageView       mUserImage;
    @NonNull
    @Bind(R.id.Fragment_Call_userName)             protected FontTextView    mUserName;
    @NonNull
    @Bind(R.id.Fragment_Call_callStatus)           protected TimerTextView   mCallStatus;
    @Nullable
    @Bind(R.id.speaker)                            protected CheckBox        speaker;
    @Nullable
    @Bind(R.id.microphone)                         protected CheckBox        microphone;
    @NonNull
    @Bind(R.id.callDecline)                        protected CircleButton    callDecline;

    /**
     * Throws IllegalStateException when the fragment is detached or hosted elsewhere, rather than
     * returning null, so every delegating method below fails fast under the same rule.
     */
    public CallActivity getCallActivity() {
        Activity act = getActivity();
        if (act == null || !(act instanceof CallActivity)) {
            throw new IllegalStateException("CallFragment.class must be attached only in CallActivity instance");
        }
        return (CallActivity) act;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        Contact c = getContact();
        mUserName.setText(c.getName());
        // The image loads asynchronously, showing the default avatar while loading and keeping it
        // if the load fails.
        if (mUserImage != null) {
            Picasso.with(getActivity())
                   .load(c.profilePic200)
                   .placeholder(R.drawable.man_avatar)
                   .error(R.drawable.man_avatar)
                   .into(mUserImage);
        }
    }

    /* * * * * * * * * * * * * * * * *
     *   Click listeners             *
     * * * * * * * * * * * * * * * * */

    @NonNull
    @OnClick(R.id.callDecline)
    public  void onCallDecline() {
        // Marks the call as declined on the activity first, then builds a cancel flow for the
        // current contact through the factory and starts it.
        getCallActivity().setCallDeclined(true);
        FlowManager.get()
                   .factory()
                   .callCancel(getContact(), null)
                   .onStart();
    }

    protected void muteMic(boolean muteOn) {
        getCallActivity().muteMic(muteOn);
    }

    protected boolean isMutedMic() {
        return getCallActivity().isMutedMic();
    }

    protected void loudSpeaker(boolean loudOn) {
        getCallActivity().loudSpeaker(loudOn);
    }

    protected boolean isSpeakerLoud() {
        return getCallActivity().isSpeakerLoud();
    }

    protected void startRinging() {
        getCallActivity().startRinging();
    }

    protected void stopRinging() {
        getCallActivity().stopRinging();
    }

    protected void setActiveCallSession(@NonNull CallSession callSession) {
        getCallActivity().setActiveCallSession(callSession);
    }

    @Nullable
    protected CallSession getActiveCallSession() {
        return getCallActivity().getActiveCallSession();
    }

    @Nullable
    @OnClick(R.id.speaker)
    protected void onSpeakerClicked() {
        // The checkbox state maps straight to the setting: checked turns the loud speaker on.
        loudSpeaker(speaker.isChecked());
    }

    @Nullable
    @OnClick(R.id.microphone)
    protected void onMicrophoneClicked() {
        // Checked means muted, so the checkbox state is passed as muteOn.
        muteMic(microphone.isChecked());
    }

    protected Contact getContact() {
        return getCallActivity().getContact();
    }

    protected CallActivity.CallType getCallType() {
        return getCallActivity().getCallType();
    }

    /*
     * CallSessionFlow.Delegate callbacks
     */
    @Override
    public void onCallSucceed(@NonNull CallSession callSession) {
        // This fragment is removed before the session is handed to the activity.
        removeFragment(this);
        setActiveCallSession(callSession);
    }

    @Override
    public void onCallFailed(@NonNull String userId,
                             @NonNull String peerId,
                             @Nullable String roomId) {

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy so the activity stops calling back into a destroyed
        // fragment.
        getCallActivity().addCallSessionListener(this);
    }

    @Override
    public void onDestroy() {
        mCallStatus.stop();
        getCallActivity().removeCallSessionListener(this);
        super.onDestroy();
    }

    /*
     * CallActivity.CallSessionListener callbacks
     */
    @Override
    public void onCallSessionActivated(@NonNull CallSession callSession) {
        Log.p(this, "onCallSessionActivated");
        mCallStatus.start();
    }
}
