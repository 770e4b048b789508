/*
 * Retries delivery of an already stored chat message and tracks its delivery status in the chats
 * table, keyed by the message timestamp. onBackground looks up an active chat session for the
 * recipient and marks the row SENT or NOT_SENT. A successful send also arms a ten-second
 * confirmation timer. A matching MessageReceived event then marks the row RECEIVED, or the timer
 * marks it NOT_RECEIVED; either path ends the flow, and onDestroy cancels the timer.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.AsyncFlow;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.sys.MessageReceived;
import sk.nornero.callme.sessions.PeerSession;
import sk.nornero.callme.sessions.impl.ChatSession;
import sk.nornero.callme.utils.CvBuilder;

public class ResendMessageFlow extends AsyncFlow<ResendMessageFlow.Delegate, Chat, Chat> {

    /**
     * Receipt wait in milliseconds, as postDelayed expects: 10 * 1000 = 10000, so ten seconds.
     */
    private static final long TIMEOUT_CONFIRMATION = 10 * 1000;

    /**
     * Held as a single instance so onDestroy can remove exactly this callback from the handler.
     */
    private final Runnable mConfirmation = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    public interface Delegate {

        void onConnectionDropped(@NonNull Chat chat);

    }

    public ResendMessageFlow(@NonNull Chat chat, @NonNull Delegate delegate) {
        super(chat);
        setDelegate(delegate);
    }

    @Override
    protected Chat onBackground(@Nullable Chat inputs) {
        ChatSession session = getChatSession(inputs.userId);
        // Because of short-circuit order, sendMessage runs only when a session exists and is
        // active, so an inactive session counts as a failure without any send attempt.
        if (session != null && session.isActive() && session.sendMessage(inputs)) {
            // Rows are addressed by the message timestamp; for example, timestamp 12345 updates
            // URI_CHATS/12345.
            contentResolver().update(DataModel.URI_CHATS.buildUpon().appendPath(Long.toString(inputs.timestamp)).build(),
                    CvBuilder.get()
                            .put(Chat.STATUS, Chat.Status.SENT)
                            .build(),
                    null,
                    null);
            handler().postDelayed(mConfirmation, TIMEOUT_CONFIRMATION);
        } else {
            contentResolver().update(DataModel.URI_CHATS.buildUpon().appendPath(Long.toString(inputs.timestamp)).build(),
                    CvBuilder.get()
                            .put(Chat.STATUS, Chat.Status.NOT_SENT)
                            .build(),
                    null,
                    null);
            // Null marks the failure that onBackgroundDone reports to the delegate before ending
            // the flow.
            inputs = null;
        }
        return inputs;
    }

    @Override
    protected void onBackgroundDone(@Nullable Chat chat, @Nullable Chat o) {
        // A non-null result means the message went out, so the flow stays alive until the receipt
        // or the timeout.
        if (o == null) {
            Delegate delegate = getDelegate();
            if (delegate != null) {
                delegate.onConnectionDropped(chat);
            }
            onDestroy();
        }
    }

    public void onEventMainThread(MessageReceived messageReceived) {
        // A receipt matches only when both the user id and the timestamp equal this message's.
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
        handler().removeCallbacks(mConfirmation);
        super.onDestroy();
    }

    @Nullable
    protected ChatSession getChatSession(@NonNull String userId) {
        // Returns null both when no session is found for the user and when the found session is
        // not a ChatSession, so callers handle a single missing case.
        PeerSession ps = sessions().strict(userId, ChatSession.class);
        return ps != null && ps instanceof ChatSession ? (ChatSession) ps : null;
    }

}
