/*
 * End-to-end tests of chat and recents: the app signs in with one online friend played by a Peer,
 * and a PeerRtc on that friend's side opens the WebRTC data channel to exchange messages. The
 * friend answers the app's messenger.init through signalling events, and each text message is
 * confirmed with message.received carrying its timestamp, after which the app's row shows the
 * formatted time; a message left unconfirmed shows the not-sent label instead. Every PeerRtc
 * created is recorded in mRtcs and closed after each test. Two tests bypass the UI and check the
 * Strings formatting helpers and the conversations query directly.
 */
package sk.nornero.callme;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sk.nornero.callme.activities.ChatActivity;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.fragments.ContactsFragment;
import sk.nornero.callme.fragments.ConversationFragment;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.rest.Conversation;
import sk.nornero.callme.utils.Strings;
import sk.nornero.callme.views.EmoticonsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22-27: recents, deleting a conversation, chat connection, sending, resending and receiving. */
public class ChatJobsTest extends Phone {

    /**
     * Every data-channel side opened in a test, so closeRtcs can close each one whether or not the
     * test passed.
     */
    private final List<PeerRtc> mRtcs = new ArrayList<>();
    /** The signed-in user's id. */
    private String mMe;

    /** Jobs 24 and 25: a chat connects; a message with an emoticon is received and confirmed, an unconfirmed one turns red. */
    @Test
    public void chatConnectsAndMessageWithEmoticonIsReceived() throws Exception {
        Peer bo = friends("chat_al", "chat_bo");
        PeerRtc rtc = rtc(bo);
        openChat("chat_bo");
        accept(bo);
        // Both conditions are needed: the channel must be open on the friend's side and the app
        // must show the connected state before a send can succeed.
        waitFor(() -> rtc.open() && app().getString(R.string.network_state_connected).equals(text(R.id.network_state)));

        type(R.id.Fragment_Chat_EditText_chatMessage, "hi ");
        // Putting the cursor at index 3, after "hi ", makes the emoticon land at the end of the
        // text.
        this.<EditText>view(R.id.Fragment_Chat_EditText_chatMessage).setSelection(3);
        tap(R.id.Fragment_Chat_Button_showSmileys);
        this.<LinearLayout>view(R.id.emoticons_row_1).getChildAt(0).performClick();
        tap(R.id.Fragment_Chat_Button_sendMessage);
        waitFor(() -> rtc.received.size() == 1);
        JSONObject sent = rtc.received.get(0);
        // On the wire the emoticon glyph is sent as its ASCII code, so the friend receives ":-)".
        assertEquals("hi :-)", sent.getString("message"));
        confirm(bo, sent, 0);
        // Once the message is confirmed, the app's own row shows the glyph form again.
        assertEquals("hi \ue600", text(chatRow(0), R.id.item_chat_message_right));

        send("still there?");
        waitFor(() -> rtc.received.size() == 2);
        // The second message is never confirmed; moving the main looper's clock ten seconds ahead
        // lets the app mark it as not sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitNotSent(1);
    }

    /** Job 26: a message sent before the chat connects is red; it can be deleted, or resent once the friend answers. */
    @Test
    public void failedMessageIsDeletedOrResent() throws Exception {
        Peer ed = friends("chat_dee", "chat_ed");
        PeerRtc rtc = rtc(ed);
        openChat("chat_ed");
        // No messenger.accept has been sent yet, so this message cannot go out and turns red.
        send("first");
        awaitNotSent(0);
        tapChatRow(0);
        choose(R.id.context_menu_delete_message);
        waitFor(() -> this.<ListView>view(android.R.id.list).getCount() == 0);

        send("second");
        awaitNotSent(0);
        tapChatRow(0);
        // Resend is chosen before the friend accepts; the message arrives once the channel opens
        // after accept.
        choose(R.id.context_menu_resend_message);
        accept(ed);
        waitFor(() -> rtc.received.size() == 1);
        JSONObject resent = rtc.received.get(0);
        assertEquals("second", resent.getString("message"));
        confirm(ed, resent, 0);
    }

    /** Jobs 27, 22 and 23: a friend's message is confirmed and gives an unread recent row that opens the chat and is deleted. */
    @Test
    public void receivedMessageShowsInRecentsOpensAndIsDeleted() throws Exception {
        Peer hal = friends("chat_gil", "chat_hal");
        PeerRtc rtc = rtc(hal);
        // The friend starts the chat this time, addressed to the signed-in user's id.
        hal.emit("messenger.init", new JSONObject().put("guId", "g-27").put("users",
                new JSONArray().put(new JSONObject().put("userId", mMe))).toString());
        waitFor(() -> hal.last("messenger.accept") != null);
        JSONObject accept = hal.last("messenger.accept");
        rtc.offer(accept.getString("peerId"), accept.getString("roomId"));
        waitFor(rtc::open);
        // A payload that is not a chat message is sent first; the single unread count and last
        // message checked below show the app ignores it.
        rtc.sendRaw("not a chat");
        long timestamp = rtc.send("hello :-)");
        waitFor(() -> hal.last("message.received") != null);
        // The app confirms with the same timestamp the sender generated, which is how the message
        // is matched.
        assertEquals(timestamp, hal.last("message.received").getLong("timestamp"));

        // The main screen is kept so the test can return to it after the chat screen is opened
        // from recents.
        Activity main = activity;
        ((TabLayout) view(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> recents().getChildCount() == 1 && "1".equals(text(recents().getChildAt(0), R.id.unread_count)));
        View row = recents().getChildAt(0);
        assertEquals("chat_hal", text(row, R.id.username));
        // The recents row shows the ASCII code, while the chat row below shows the glyph.
        assertEquals("hello :-)", text(row, R.id.last_message));
        recents().performItemClick(row, 0, 0);
        follow(ChatActivity.class);
        waitFor(() -> "hello \ue600".equals(text(chatRow(0), R.id.item_chat_message_left)));

        activity = main;
        recents().getChildAt(0).performLongClick();
        choose(R.id.context_menu_delete_conversation);
        waitFor(() -> recents().getCount() == 0);
    }

    /** Jobs 24 and 25 error paths: no chat with an offline friend, no blank message, a failed connection retries on tap. */
    @Test
    public void chatRefusesOfflineFriendAndBlankTextAndRetriesAfterFailure() throws Exception {
        Peer kim = friends("chat_jo", "chat_kim");
        // This friend is added but never goes online through a Peer, so its contact stays offline.
        SERVER.addUser("chat_lu", "chat_lu@mail.example", "pw-chat_lu");
        SERVER.befriend("chat_jo", "chat_lu");
        waitFor(() -> contactRow("chat_lu") != null);
        tapContact("chat_lu");
        waitForToast(R.string.error_messenger_init_contact_offline);

        openChat("chat_kim");
        send("  ");
        // A blank message is not sent; the text stays in the field.
        assertEquals("  ", text(R.id.Fragment_Chat_EditText_chatMessage));
        waitFor(() -> kim.last("messenger.init") != null);
        kim.emit("messenger.fail", new JSONObject().put("userId", mMe).toString());
        String failed = app().getString(R.string.network_state_connection_failed);
        waitFor(() -> failed.equals(text(R.id.network_state)));
        // No row appears after the failure, which confirms the blank text never became a message.
        assertEquals(0, this.<ListView>view(android.R.id.list).getCount());
        // Tapping the failed-connection state retries, which is seen as a second messenger.init on
        // the friend's side.
        tap(R.id.network_state);
        waitFor(() -> kim.events.stream().filter(e -> e.startsWith("messenger.init ")).count() == 2);
    }

    /** Message times by age, chat text through a data-channel buffer, and emoticon glyphs to codes and back. */
    @Test
    public void chatTextRules() {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        assertEquals(new SimpleDateFormat("HH:mm").format(now), Strings.getMessageTime(now));
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("Yesterday", Strings.getMessageTime(c.getTimeInMillis()));
        // The calendar is now three days back, which is past "Yesterday", so the weekday name is
        // expected.
        c.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(c.getTime()), Strings.getMessageTime(c.getTimeInMillis()));
        // At eight days back the weekday is no longer used; the full date and time are expected.
        c.add(Calendar.DAY_OF_MONTH, -5);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(c.getTime()), Strings.getMessageTime(c.getTimeInMillis()));
        c.setTimeInMillis(now);
        c.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(c.getTime()), Strings.getMessageTime(c.getTimeInMillis()));

        // Round trip through a data-channel buffer must keep non-ASCII letters and the emoticon
        // glyph intact.
        assertEquals("čau \ue600", Strings.bb2s(Strings.s2bb("čau \ue600")));
        for (Map.Entry<String, String> emoticon : EmoticonsView.sUnicodeToAsciiHashMap.entrySet()) {
            assertEquals(emoticon.getValue(), Strings.getUnicodeToAsciiMessage(emoticon.getKey()));
            assertEquals(emoticon.getKey(), Strings.getAsciiToUnicodeMessage(emoticon.getValue()));
        }
        // Several emoticons in one string are each replaced, not only the first.
        assertEquals("a :-) b >:( :(", Strings.getUnicodeToAsciiMessage("a \ue600 b \ue615 \ue614"));
    }

    /** Recents: one row per user with the latest message and unread count, newest first; presence and call records left out. */
    @Test
    public void recentsQueryKeepsLatestChatPerUser() {
        // User a ends with two unread incoming messages, one read outgoing message and a read
        // presence line; b has one unread missed call; c has only a call line and a presence line.
        insert("a", 1000, Chat.Type.ONLINE, true, null);
        insert("a", 1001, Chat.Type.INCOMING, false, "first");
        insert("a", 1002, Chat.Type.INCOMING, false, "second");
        insert("b", 1003, Chat.Type.MISSED_INCOMING, false, null);
        insert("a", 1004, Chat.Type.OUTGOING, true, "mine");
        insert("c", 1005, Chat.Type.IN_PROGRESS_AUDIO, true, null);
        insert("c", 1006, Chat.Type.OFFLINE, true, null);

        // The selection keeps only incoming, outgoing and missed-incoming lines, so c, with only a
        // call line and a presence line, gets no row.
        try (Cursor cursor = app().getContentResolver().query(DataModel.URI_CONVERSATIONS, Conversation.PROJECTION,
                "type == ? OR type == ? OR type == ?", Strings.getStringArray(Chat.Type.INCOMING.ordinal(),
                        Chat.Type.OUTGOING.ordinal(), Chat.Type.MISSED_INCOMING.ordinal()), "chats._id DESC")) {
            assertEquals(2, cursor.getCount());
            Conversation conversation = new Conversation();
            cursor.moveToFirst();
            conversation.bind(cursor);
            // a's row carries its latest message "mine" and counts the two unread incoming lines,
            // first and second.
            assertEquals("a mine 2", conversation.userId + " " + conversation.message + " " + conversation.unreadCount);
            cursor.moveToNext();
            conversation.bind(cursor);
            // b's row carries the missed call's type, with one unread line.
            assertEquals("b MISSED_INCOMING 1", conversation.userId + " " + conversation.type + " " + conversation.unreadCount);
        }
    }

    // --- helpers ---

    @After
    public void closeRtcs() {
        for (PeerRtc rtc : mRtcs)
            rtc.close();
    }

    private PeerRtc rtc(Peer peer) {
        PeerRtc rtc = new PeerRtc(peer, "data");
        mRtcs.add(rtc);
        return rtc;
    }

    /** Signs in as me, with them a friend who is online; returns them. */
    private Peer friends(String me, String them) throws Exception {
        // addUser's return value is kept as mMe, which later events use as the signed-in user's
        // id.
        mMe = SERVER.addUser(me, me + "@mail.example", "pw-" + me);
        SERVER.addUser(them, them + "@mail.example", "pw-" + them);
        SERVER.befriend(me, them);
        // The friend goes online before the app signs in, so the contact list shows them as
        // online.
        Peer peer = new Peer(SERVER.url(), them, "pw-" + them).online();
        signIn(me, "pw-" + me);
        return peer;
    }

    private void openChat(String name) {
        // The row must show the online drawable before the tap, because tapping an offline contact
        // only gives a toast instead of opening the chat.
        waitFor(() -> contactRow(name) != null && R.drawable.status_online_green == shadowOf(((ImageView) contactRow(name)
                .findViewById(R.id.profile_picture_state)).getDrawable()).getCreatedFromResId());
        tapContact(name);
        follow(ChatActivity.class);
    }

    private void tapContact(String name) {
        ListView list = (ListView) fragment(ContactsFragment.class).getView().findViewById(android.R.id.list);
        View row = contactRow(name);
        // The position comes from the ListView itself, since the row's index among children and
        // its adapter position may differ.
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
    }

    /** The friend accepts the app's last messenger.init. */
    private void accept(Peer peer) throws Exception {
        waitFor(() -> peer.last("messenger.init") != null);
        JSONObject init = peer.last("messenger.init");
        // The accept reuses userId, peerId and roomId from the app's own init, so it answers that
        // specific request.
        peer.emit("messenger.accept", new JSONObject().put("userId", init.get("userId")).put("peerId", init.get("peerId"))
                .put("roomId", init.get("roomId")).toString());
    }

    private void send(String message) {
        type(R.id.Fragment_Chat_EditText_chatMessage, message);
        tap(R.id.Fragment_Chat_Button_sendMessage);
    }

    /** The friend confirms a message it received; the app's row then shows its time. */
    private void confirm(Peer peer, JSONObject message, int row) throws Exception {
        long timestamp = message.getLong("timestamp");
        peer.emit("message.received", new JSONObject().put("userId", mMe).put("timestamp", timestamp).toString());
        // The timestamp identifies the message; the wait ends when the row's time changes from the
        // not-sent label to the formatted time.
        waitFor(() -> Strings.getMessageTime(timestamp).equals(text(chatRow(row), R.id.item_chat_time_right)));
    }

    private void awaitNotSent(int row) {
        waitFor(() -> app().getString(R.string.not_sent).equals(text(chatRow(row), R.id.item_chat_time_right)));
    }

    private void tapChatRow(int i) {
        this.<ListView>view(android.R.id.list).performItemClick(chatRow(i), i, 0);
        idle();
    }

    /** Chooses an item of the context menu that is showing. */
    private void choose(int itemId) {
        // The context menu shows as an AlertDialog whose list items are MenuItems, so the matching
        // id is found by scanning them.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // Reached only when no item in the dialog has this id.
        fail("no menu item " + itemId);
    }

    private ListView recents() {
        return (ListView) fragment(ConversationFragment.class).getView().findViewById(android.R.id.list);
    }

    private View chatRow(int i) {
        // getChildAt counts visible rows, not adapter positions, so this finds a row only while it
        // is on screen.
        return this.<ListView>view(android.R.id.list).getChildAt(i);
    }

    private String text(int id) {
        // Searches the whole window, so views outside the content area, such as the network state,
        // are also found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private void insert(String userId, long timestamp, Chat.Type type, boolean read, String message) {
        Chat chat = new Chat(userId, timestamp, type, read);
        // The message is set after construction, because the constructor takes no message; null is
        // used for presence and call lines.
        chat.message = message;
        app().getContentResolver().insert(DataModel.URI_CHATS, chat.getContentValues());
    }
}
