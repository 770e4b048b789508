/*
 * Stores a new outgoing chat message, delivers it through the chat session for its room and user,
 * and then tracks whether the peer confirms receipt. onBackground inserts the row.
 * onBackgroundDone sends the message and, on success, marks the row SENT and starts a ten-second
 * confirmation timer. A matching MessageReceived event marks the row RECEIVED and the timer marks
 * it NOT_RECEIVED; each ends the flow, and onDestroy cancels any pending timer.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.AsyncFlow;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.sys.MessageReceived;
import sk.nornero.callme.sessions.impl.ChatSession;
import sk.nornero.callme.utils.CvBuilder;
import sk.nornero.callme.utils.Log;

public class SendMessageFlow extends AsyncFlow<Void, Chat, Chat> {

    private static final long TIMEOUT_CONFIRMATION = 10 * 1000;

    private final Runnable mConfirmation = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    public SendMessageFlow(@NonNull Chat chat) {
        super(chat);
    }

    @Override
    protected Chat onBackground(@Nullable Chat inputs) {
        // The row is inserted before any send attempt, so the message is stored even when delivery
        // fails.
        contentResolver().insert(DataModel.URI_CHATS, inputs.getContentValues());
        return inputs;
    }

    @Override
    protected void onBackgroundDone(@Nullable Chat chat, @Nullable Chat o) {
        if (sendChatMessage(mInput)) {
            contentResolver().update(DataModel.URI_CHATS.buildUpon().appendPath(Long.toString(chat.timestamp)).build(),
                    CvBuilder.get()
                            .put(Chat.STATUS, Chat.Status.SENT)
                            .build(),
                    null,
                    null);
            handler().postDelayed(mConfirmation, TIMEOUT_CONFIRMATION);
        } else {
            // A failed send ends the flow at once, without changing the row's status or arming the
            // timer.
            onDestroy();
        }
    }

    private boolean sendChatMessage(Chat chat) {
        boolean wasSent = false;

        // Any exception, such as a null session or a session of another type failing the cast, is
        // logged and reported as not sent.
        try {
            ChatSession chatSession = (ChatSession) sessions().get(chat.roomId, chat.userId, ChatSession.class);
            wasSent = chatSession.sendMessage(chat);
        } catch (Exception e) {
            Log.p(e);
        }

        return wasSent;
    }

    public void onEventMainThread(MessageReceived messageReceived) {
        if (mInput.userId.equals(messageReceived.userId) && mInput.timestamp == messageReceived.timestamp) {
            contentResolver().update(DataModel.URI_CHATS.buildUpon().appendPath(Long.toString(mInput.timestamp)).build(),
                    CvBuilder.get()
                            .put(Chat.STATUS, Chat.Status.RECEIVED)
                            .build(),
                    null,
                    null);
            onDestroy();
        }
    }

    @Override
    protected void onTimeout() {
        contentResolver().update(DataModel.URI_CHATS.buildUpon().appendPath(Long.toString(mInput.timestamp)).build(),
                CvBuilder.get()
                        .put(Chat.STATUS, Chat.Status.NOT_RECEIVED)
                        .build(),
                null,
                null);
        onDestroy();
    }

    @Override
    public synchronized void onDestroy() {
        // Removing the callback keeps the timeout from later marking an already finished message
        // NOT_RECEIVED.
        handler().removeCallbacks(mConfirmation);
        super.onDestroy();
    }

}
