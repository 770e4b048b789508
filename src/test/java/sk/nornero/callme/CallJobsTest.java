package sk.nornero.callme;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.PeerConnection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import sk.nornero.callme.activities.CallActivity;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.fragments.CallChatFragment;
import sk.nornero.callme.fragments.ChatFragment;
import sk.nornero.callme.fragments.InProgressCallFragment;
import sk.nornero.callme.fragments.IncomingCallFragment;
import sk.nornero.callme.fragments.OutgoingCallFragment;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.views.TimerTextView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28-32: place, receive and end a call, the in-call controls and the in-call chat. */
public class CallJobsTest extends Phone {

    private static TimeZone sZone;

    /** The timer's formats take the default zone when their class loads, so the zone is set for the whole class. */
    @BeforeClass
    public static void awayFromUtc() {
        sZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @AfterClass
    public static void backToZone() {
        TimeZone.setDefault(sZone);
    }

    private final List<PeerRtc> mRtcs = new ArrayList<>();
    private Activity mMain;

    /** Job 28: the audio icon calls a friend; when ICE connects the in-call screen counts the time. */
    @Test
    public void placeAudioCall() throws Exception {
        Peer bea = signInWith("cal28", "bea28").get(0);
        tapRow("bea28", R.id.phone);
        follow(CallActivity.class);
        fragment(OutgoingCallFragment.class);
        PeerRtc rtc = acceptCall(bea, 1);
        awaitInCall(rtc);
        assertEquals(1, rtc.remoteStream.audioTracks.size());
        TextView status = in(fragment(InProgressCallFragment.class), R.id.Fragment_Call_callStatus);
        waitFor(() -> status.getText().toString().matches("\\d\\d:0[1-9]"));
    }

    /** Job 29: an incoming call is accepted as audio; a second one meanwhile is refused as busy. */
    @Test
    public void receiveCallAndRefuseAnotherAsBusy() throws Exception {
        List<Peer> friends = signInWith("cal29", "amy29", "ben29");
        Peer amy = friends.get(0), ben = friends.get(1);
        callApp(amy);
        follow(CallActivity.class);
        PeerRtc rtc = rtc(amy);
        tap(in(fragment(IncomingCallFragment.class), R.id.callAcceptIn));
        JSONObject accept = nth(amy, "call.accept", 1);
        assertFalse(accept.getBoolean("video"));
        rtc.offer(accept.getString("peerId"), accept.getString("roomId"));
        awaitInCall(rtc);

        callApp(ben);
        assertEquals("busy", nth(ben, "call.cancel", 1).getString("reason"));
        assertEquals("You have another incoming call", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** Job 30: Back keeps the call; hanging up ends it on both sides and leaves an in-call line in the history. */
    @Test
    public void hangUp() throws Exception {
        Peer bo = signInWith("cal30", "bo30").get(0);
        PeerRtc rtc = placeCall(bo, R.id.phone);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        tap(in(fragment(InProgressCallFragment.class), R.id.callDecline));
        assertFalse(nth(bo, "call.cancel", 1).has("reason"));
        waitFor(() -> activity.isFinishing() && rtc.ice == PeerConnection.IceConnectionState.DISCONNECTED);
        assertEquals(Arrays.asList(Chat.Type.IN_PROGRESS_AUDIO), history(bo.userId, null));
    }

    /**
     * Job 31: a video call without a camera is audio-only with the speaker on; speaker, mute and video
     * toggle, the video state travels both ways, and the friend ending it leaves an in-video-call line.
     */
    @Test
    public void inCallControls() throws Exception {
        Peer di = signInWith("cal31", "di31").get(0);
        PeerRtc rtc = placeCall(di, R.id.camera);
        assertTrue(nth(di, "call.init", 1).getBoolean("video"));
        assertEquals(0, rtc.remoteStream.videoTracks.size());
        InProgressCallFragment call = fragment(InProgressCallFragment.class);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn() && this.<CheckBox>in(call, R.id.speaker).isChecked());

        tap(in(call, R.id.speaker));
        assertFalse(audio.isSpeakerphoneOn());
        tap(in(call, R.id.microphone));
        assertTrue(audio.isMicrophoneMute());
        tap(in(call, R.id.audioVideoCall));
        assertTrue(nth(di, "call.video.mute", 1).getBoolean("mute"));
        assertEquals(View.VISIBLE, in(call, R.id.Fragment_Call_userImage).getVisibility());
        di.emit("call.video.mute", new JSONObject().put("userId", User.getInstance().getUserId()).put("mute", false).toString());
        waitFor(() -> in(call, R.id.Fragment_Call_userImage).getVisibility() == View.GONE);

        di.emit("call.cancel", new JSONObject().put("userId", User.getInstance().getUserId()).toString());
        waitFor(() -> activity.isFinishing());
        assertEquals(Arrays.asList(Chat.Type.IN_PROGRESS_VIDEO), history(di.userId, null));
    }

    /** Job 32: a message during a call shows on the chat button; chat opens over the call and goes back to it. */
    @Test
    public void inCallChat() throws Exception {
        Peer flo = signInWith("cal32", "flo32").get(0);
        PeerRtc chat = new PeerRtc(flo, "data");
        mRtcs.add(chat);
        tapRow("flo32", R.id.phone);
        follow(CallActivity.class);
        JSONObject init = nth(flo, "messenger.init", 1);
        flo.emit("messenger.accept", new JSONObject().put("userId", init.get("userId")).put("peerId", init.get("peerId"))
                .put("roomId", init.get("roomId")).toString());
        awaitInCall(acceptCall(flo, 1));
        waitFor(chat::open);

        chat.send("on my way");
        InProgressCallFragment call = fragment(InProgressCallFragment.class);
        View chatButton = in(call, R.id.callChat);
        final TextView badge = (TextView) ((ViewGroup) chatButton.getParent()).getChildAt(1);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));

        tap(chatButton);
        assertTrue(call.isHidden());
        ListView messages = in(fragment(ChatFragment.class), android.R.id.list);
        waitFor(() -> messages.getChildCount() == 1);
        assertEquals("on my way", ((TextView) messages.getChildAt(0).findViewById(R.id.item_chat_message_left)).getText().toString());

        tap(in(fragment(CallChatFragment.class), R.id.backToCall));
        assertFalse(call.isHidden());
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    /**
     * CallCancelFlow's history line per side and direction: no answer in 60 s (timeout cancel, missed
     * outgoing), the friend declining (nothing), the caller giving up (unread missed incoming), the
     * app declining (nothing).
     */
    @Test
    public void cancelStoresHistoryPerDirection() throws Exception {
        Peer gus = signInWith("cal40", "gus40").get(0);
        String me = User.getInstance().getUserId();

        tapRow("gus40", R.id.phone);
        follow(CallActivity.class);
        nth(gus, "call.init", 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("timeout", nth(gus, "call.cancel", 1).getString("reason"));
        waitFor(() -> activity.isFinishing());

        activity = mMain;
        tapRow("gus40", R.id.phone);
        follow(CallActivity.class);
        nth(gus, "call.init", 2);
        gus.emit("call.cancel", new JSONObject().put("userId", me).toString());
        waitFor(() -> activity.isFinishing());

        activity = mMain;
        callApp(gus);
        follow(CallActivity.class);
        gus.emit("call.cancel", new JSONObject().put("userId", me).toString());
        waitFor(() -> activity.isFinishing());

        activity = mMain;
        callApp(gus);
        follow(CallActivity.class);
        tap(in(fragment(IncomingCallFragment.class), R.id.callDecline));
        assertFalse(nth(gus, "call.cancel", 2).has("reason"));
        waitFor(() -> activity.isFinishing());

        assertEquals(Arrays.asList(Chat.Type.MISSED_OUTGOING, Chat.Type.MISSED_INCOMING), history(gus.userId, null));
        assertEquals(Arrays.asList(Chat.Type.MISSED_INCOMING), history(gus.userId, "read = 0"));
    }

    /** An offline contact can't be called; call.fail or leaving the screen while ringing ends the call. */
    @Test
    public void callRefusedOfflineAndEndedByFailOrLeaving() throws Exception {
        Peer hal = signInWith("cal41", "hal41").get(0);
        SERVER.addUser("ida41", "ida41@mail.example", "pw-ida41");
        SERVER.befriend("cal41", "ida41");
        tapRow("ida41", R.id.phone);
        assertEquals(app().getString(R.string.error_call_init_contact_offline), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        tapRow("hal41", R.id.phone);
        follow(CallActivity.class);
        nth(hal, "call.init", 1);
        hal.emit("call.fail", new JSONObject().put("userId", User.getInstance().getUserId()).toString());
        waitFor(() -> activity.isFinishing());

        activity = mMain;
        tapRow("hal41", R.id.phone);
        follow(CallActivity.class);
        nth(hal, "call.init", 2);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertTrue(activity.isFinishing());
        assertEquals("busy", nth(hal, "call.cancel", 1).getString("reason"));
    }

    /** Issue 9: the call timer counts from 00:00 in any time zone (this class runs away from UTC). */
    @Test
    public void timerCountsFromZero() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TimerTextView timer = new TimerTextView(screen);
        screen.setContentView(timer);
        timer.start();
        waitFor(() -> timer.getText().length() > 0);
        assertTrue(timer.getText().toString(), timer.getText().toString().startsWith("00:0"));
    }

    // --- helpers ---

    @After
    public void closeRtcs() {
        for (PeerRtc rtc : mRtcs)
            rtc.close();
    }

    /** Signs me in with friends who are online, each played by a Peer. */
    private List<Peer> signInWith(String me, String... friends) throws Exception {
        SERVER.addUser(me, me + "@mail.example", "pw-" + me);
        List<Peer> peers = new ArrayList<>();
        for (String friend : friends) {
            SERVER.addUser(friend, friend + "@mail.example", "pw-" + friend);
            SERVER.befriend(me, friend);
            peers.add(new Peer(SERVER.url(), friend, "pw-" + friend).online());
        }
        for (Peer peer : peers)
            waitFor(() -> peer.last("peer.contactlist") != null);
        mMain = signIn(me, "pw-" + me);
        return peers;
    }

    private PeerRtc rtc(Peer peer) {
        PeerRtc rtc = new PeerRtc(peer, "media");
        mRtcs.add(rtc);
        return rtc;
    }

    /** The friend accepts the app's n-th call.init as audio; the returned side answers the app's offer. */
    private PeerRtc acceptCall(Peer peer, int n) throws Exception {
        JSONObject init = nth(peer, "call.init", n);
        PeerRtc rtc = rtc(peer);
        peer.emit("call.accept", new JSONObject().put("userId", init.get("userId")).put("peerId", init.get("peerId"))
                .put("roomId", init.get("roomId")).put("video", false).toString());
        return rtc;
    }

    /** Taps the contact row's call icon and has the friend accept, up to the in-call screen. */
    private PeerRtc placeCall(Peer peer, int icon) throws Exception {
        tapRow(peer.username, icon);
        follow(CallActivity.class);
        PeerRtc rtc = acceptCall(peer, 1);
        awaitInCall(rtc);
        return rtc;
    }

    /** The friend calls the signed-in user, audio only. */
    private void callApp(Peer peer) throws Exception {
        peer.emit("call.init", new JSONObject().put("guId", "g-" + System.nanoTime()).put("video", false)
                .put("users", new JSONArray().put(new JSONObject().put("userId", User.getInstance().getUserId()))).toString());
    }

    private void awaitInCall(PeerRtc rtc) {
        waitFor(() -> rtc.ice == PeerConnection.IceConnectionState.CONNECTED && find(InProgressCallFragment.class) != null);
    }

    /** Waits for the n-th event of that name and gives the last one. */
    private JSONObject nth(Peer peer, String event, int n) {
        waitFor(() -> peer.events.stream().filter(e -> e.startsWith(event + " ")).count() >= n);
        return peer.last(event);
    }

    /** The call lines stored for the user, oldest first, optionally narrowed by a condition. */
    private List<Chat.Type> history(String userId, String and) {
        List<Chat.Type> types = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(DataModel.URI_CHATS, new String[]{Chat.TYPE},
                "user_id = ? AND type >= ?" + (and != null ? " AND " + and : ""),
                new String[]{userId, String.valueOf(Chat.Type.MISSED_INCOMING.ordinal())}, Chat.TIMESTAMP)) {
            while (c.moveToNext())
                types.add(Chat.Type.values()[c.getInt(0)]);
        }
        return types;
    }

    private void tapRow(String name, int icon) {
        waitFor(() -> contactRow(name) != null);
        tap(contactRow(name).findViewById(icon));
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V in(Fragment f, int id) {
        return (V) f.getView().findViewById(id);
    }
}
