/*
 * CallActivity hosts one call screen. It resolves the other party to a Contact from the contacts
 * content provider, then stacks a call-chat fragment on top, a chat fragment below, and either the
 * incoming or the outgoing call fragment over them. When a CallSession is handed in, it switches
 * the audio mode, adds the in-progress fragment, notifies registered listeners and starts chat
 * messaging. Audio focus is held between onResume and onPause, and a looping ringtone plays on
 * request. Pausing while not declined ends the screen with a "busy" cancel. A CallCanceled event
 * for the same user returns to the main screen.
 */
package sk.nornero.callme.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.activities.CredentialActivity;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.fragments.CallChatFragment;
import sk.nornero.callme.fragments.ChatFragment;
import sk.nornero.callme.fragments.InProgressCallFragment;
import sk.nornero.callme.fragments.IncomingCallFragment;
import sk.nornero.callme.fragments.OutgoingCallFragment;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.sys.CallCanceled;
import sk.nornero.callme.services.models.sys.CallInit;
import sk.nornero.callme.sessions.impl.CallSession;
import sk.nornero.callme.utils.Log;

public class CallActivity extends CredentialActivity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Both extra keys carry the class simple name as a prefix, e.g. "CallActivity.BUNDLE_USER_ID",
     * so they cannot clash with other extras in the intent.
     */
    private static final String     BUNDLE_USER_ID   = CallActivity.class.getSimpleName() + ".BUNDLE_USER_ID";
    private static final String     BUNDLE_CALL_TYPE = CallActivity.class.getSimpleName() + ".BUNDLE_CALL_TYPE";

    /**
     * The fragment manager owns the chat fragment, so this is held weakly; get() can return null,
     * and every reader checks for that.
     */
    private WeakReference<ChatFragment>     mChatFragmentReference;
    private Contact                 mContact;
    private CallType                mCallType;
    /**
     * Null until setActiveCallSession; onPause reads null as "call still being set up".
     */
    private CallSession             mCallSession;
    private AudioManager            mAudioManager;
    private MediaPlayer             mMediaPlayer = null;
    /**
     * Set by onEventMainThread or by outside callers through setCallDeclined; while true, onPause
     * skips the busy cancel.
     */
    private boolean                 mCallDeclined = false;
    /**
     * A synchronized HashSet, so adding the same listener twice keeps one entry and it is notified
     * once.
     */
    private final Set<CallSessionListener> mSessionListeners = Collections.synchronizedSet(new HashSet<CallSessionListener>());

    /**
     * The constant order is the intent format: getIntent stores ordinal() and bindIntentData
     * indexes values(), so reordering changes what existing intents mean.
     */
    public enum CallType {
        INCOMING,
        OUTGOING_AUDIO,
        OUTGOING_VIDEO,
        IN_PROGRESS_AUDIO,
        IN_PROGRESS_VIDEO
    }

    public interface CallSessionListener {
        void onCallSessionActivated(@NonNull CallSession callSession);
    }

    /**
     * For non-incoming types only the user id travels; the contact row is looked up later from it.
     */
    public static Intent getIntent(@NonNull Context context, CallType callType, @NonNull String userId) {
        return new Intent(context, CallActivity.class)
                .putExtra(BUNDLE_CALL_TYPE, callType.ordinal())
                .putExtra(BUNDLE_USER_ID, userId);
    }

    /**
     * For incoming calls the user id comes from inside the parcelled CallInit, not from the
     * user-id extra.
     */
    public static Intent getIntent(@NonNull Context context, @NonNull CallInit init) {
        return new Intent(context, CallActivity.class)
                .putExtra(BUNDLE_CALL_TYPE, CallType.INCOMING.ordinal())
                .putExtra(CallInit.BUNDLE, init);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = (FrameLayout) findViewById(R.id.container);

        // Adds the extender layout to the base container; it supplies the top and bottom slots
        // that bindIntentData fills.
        container.addView(getLayoutInflater().inflate(R.layout.activity_call_extender, null, true));

        hideToolbar();

        // Must be set before bindIntentData and before onResume, which both rely on it.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        bindIntentData(getIntent());
    }

    /**
     * The network-state banner is suppressed on the call screen by making these three overrides do
     * nothing.
     */
    @Override public void hideNetworkStateLayout(long delayed) { }
    @Override public void hideNetworkStateLayout() { }
    @Override public void showNetworkStateLayout(String msg, @ColorRes int color, View.OnClickListener listener) { }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent rebuilds the contact and all fragments for the new call type and user.
        bindIntentData(intent);
    }

    private void bindIntentData(Intent intent) {
        if (intent != null) {
            // Maps the stored ordinal back to a constant, e.g. 2 becomes OUTGOING_VIDEO.
            mCallType = CallType.values()[intent.getIntExtra(BUNDLE_CALL_TYPE, -1)];

            CallInit callInit = null;
            String userId;

            if (CallType.INCOMING == mCallType) {
                callInit = intent.getParcelableExtra(CallInit.BUNDLE);
                userId = callInit.userId;
            } else {
                userId = intent.getStringExtra(BUNDLE_USER_ID);
            }

            // Queries one contact by appending the user id as a path segment, e.g. URI_CONTACTS +
            // "/abc".
            Cursor cursor = getContentResolver().query(
                    DataModel.URI_CONTACTS.buildUpon().appendPath(userId).build(),
                    Contact.PROJECTION, null, null, null);
            // The contact is used by both fragments, by the busy cancel in onPause and by
            // onEventMainThread matching. It keeps its cursor open to follow changes, so the
            // contact it replaces closes its own, as onDestroy does.
            if (mContact != null) mContact.changeCursor(null);
            mContact = new Contact(cursor);

            // The flag is true only for OUTGOING_AUDIO and OUTGOING_VIDEO; incoming and
            // in-progress types pass false.
            ChatFragment cf = ChatFragment.newInstance(mContact, CallType.OUTGOING_AUDIO == mCallType || CallType.OUTGOING_VIDEO == mCallType);
            mChatFragmentReference = new WeakReference<>(cf);
            showFragment(CallChatFragment.newInstance(), R.id.Activity_Call_Extender_top, false);
            showFragment(cf, R.id.Activity_Call_Extender_bottom, false);
            // Added on top of the chat pair in the main container; only the incoming fragment
            // receives the CallInit.
            addFragment(CallType.INCOMING == mCallType ? IncomingCallFragment.newInstance(callInit) : OutgoingCallFragment.newInstance(), R.id.container, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus is requested on the voice-call stream each time the screen resumes; the result is
        // only logged.
        int status = mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN);
        Log.p(this, "onResume: requestAudioFocus status: " + status);
    }

    @Override
    protected void onPause() {
        int status = mAudioManager.abandonAudioFocus(this);
        Log.p(this, "onPause: abandonAudioFocus status: " + status);

        // Leaving the screen sends a busy cancel while ringing (no session yet) or during an
        // active session. It is skipped only when the call was declined or a session exists but is
        // no longer active.
        if (!mCallDeclined && (mCallSession == null || mCallSession.isActive())) {
            finish();
            // finish() only schedules teardown, so the cancel flow still starts here with the
            // current contact.
            FlowManager.get().factory().callCancel(mContact, "busy").onStart();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the in-call audio mode set in setActiveCallSession.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        if (mContact != null) mContact.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes only to the chat fragment. super is never called, so the back key never closes
        // the call screen, and it does nothing once the fragment is gone.
        ChatFragment f = mChatFragmentReference.get();

        if (f != null) {
            if (f.onBackPressed()) {
                // do whatever's needed, this back was captured.
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes are only logged; playback is not paused or ducked.
        Log.p(this, "onAudioFocusChange " + focusChange);
    }

    public void startRinging() {
        try {
            // Stopping first keeps a single looping player, so calling startRinging twice does not
            // stack ringtones.
            stopRinging();

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ringtone));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.p(e);
        }
    }

    public void stopRinging() {
        // Does nothing when not ringing; the player is released and nulled so startRinging can
        // create a fresh one.
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Pass true before leaving the screen on purpose, so onPause does not send a busy cancel.
     */
    public void setCallDeclined(boolean value) {
        mCallDeclined = value;
    }

    public void muteMic(boolean value) {
        mAudioManager.setMicrophoneMute(value);
    }

    public boolean isMutedMic() {
        return mAudioManager.isMicrophoneMute();
    }

    public void loudSpeaker(boolean value) {
        mAudioManager.setSpeakerphoneOn(value);
    }

    public boolean isSpeakerLoud() {
        return mAudioManager.isSpeakerphoneOn();
    }

    public Contact getContact() {
        return mContact;
    }

    public CallType getCallType() {
        return mCallType;
    }

    public void setActiveCallSession(@NonNull CallSession callSession) {
        boolean isHeadsetOn = mAudioManager.isWiredHeadsetOn();
        // Uses MODE_IN_CALL with a wired headset plugged in, and MODE_IN_COMMUNICATION otherwise.
        mAudioManager.setMode(isHeadsetOn ? AudioManager.MODE_IN_CALL : AudioManager.MODE_IN_COMMUNICATION);
        // Stored before the listeners run, so getActiveCallSession already returns this session
        // inside their callbacks.
        mCallSession = callSession;

        // The in-progress fragment is added above the incoming or outgoing fragment in the same
        // container.
        addFragment(InProgressCallFragment.newInstance(), R.id.container, false);

        // Listeners registered later are not told about a session that is already active; they
        // must call getActiveCallSession.
        for (CallSessionListener listener : mSessionListeners) {
            listener.onCallSessionActivated(callSession);
        }

        ChatFragment chatFragment = mChatFragmentReference.get();

        if (chatFragment != null) {
            // Chat messaging starts only once a session is active, and only if the chat fragment
            // is still alive.
            chatFragment.startMessaging();
        }
    }

    @Nullable
    public CallSession getActiveCallSession() {
        return mCallSession;
    }

    public void onEventMainThread(CallCanceled event) {
        // Acts only for the contact this screen shows, and not while already finishing. It needs
        // mContact set by bindIntentData.
        if (null != event && event.userId.equals(mContact.userId) && !isFinishing()) {
            // Marked declined before finish so the onPause that follows does not answer with a
            // busy cancel.
            setCallDeclined(true);
            startActivity(MainActivity.getIntent(this));
            finish();
        }
    }

    public void addCallSessionListener(@NonNull CallSessionListener listener) {
        mSessionListeners.add(listener);
    }

    public void removeCallSessionListener(@NonNull CallSessionListener listener) {
        mSessionListeners.remove(listener);
    }

}
