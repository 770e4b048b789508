/*
 * Base for setting up a chat data channel with a user: it tracks a State and, on a matching
 * messenger-fail event, reports MESSENGER_FAIL over the socket and closes the session.
 */
package sk.nornero.callme.flows;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import sk.nornero.callme.services.models.sys.MessengerFail;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.sessions.impl.ChatSession;

public abstract class ChatSessionFlow<D> extends SessionFlow<ChatSession, D> {

    public static enum State {
        CREATED,
        MESSENGER_INIT,
        MESSENGER_ACCEPT,
        OFFER,
        ANSWER,
        MESSENGER_FAIL,
        OPEN,
    }

    protected ChatSessionFlow(@NonNull String userId) {
        super(userId);
    }

    protected ChatSessionFlow(@NonNull String userId, D delegate) {
        this(userId);
        setDelegate(delegate);
    }

    protected State mState;

    @Override
    protected void onCreate() {
        super.onCreate();
        mState = State.CREATED;
    }

    public void onDataChannelOpened() {
        mState = State.OPEN;
    }

    public void onEventMainThread(MessengerFail fail) {
        // && binds tighter than ||, so the event matches when the user id matches and either there
        // is no session yet or its room id equals the event's; with session room A and fail room B
        // it is ignored.
        if (mUserId.equals(fail.userId) && (session() != null && session().roomId().equals(fail.roomId) || session() == null)) {
            mState = State.MESSENGER_FAIL;
            onFail(session());
        }
    }

    @Override
    protected void onFail(@Nullable ChatSession session) {
        super.onFail(session);
        SocketManager.get().emit(Events.MESSENGER_FAIL, new MessengerFail(mUserId, session != null ? session.roomId() : null));
        // No onDestroy here, so the flow stays in the model and registered with EventBus.
        closeSession();
    }

    @NonNull
    @Override
    protected Class<ChatSession> getSessionClass() {
        return ChatSession.class;
    }
}
