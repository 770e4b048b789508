/*
 * Base for one side of setting up a call with a peer. It tracks a State and listens for
 * call-cancel and call-fail events for its user. It ends by telling the delegate of failure or
 * success and destroying itself. Failure also reports CALL_FAIL over the socket and closes the
 * session, while the 60 second timeout starts a separate cancel flow instead.
 */
package sk.nornero.callme.flows;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import sk.nornero.callme.services.models.sys.CallCancel;
import sk.nornero.callme.services.models.sys.CallFail;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.sessions.impl.CallSession;

public abstract class CallSessionFlow extends SessionFlow<CallSession, CallSessionFlow.Delegate> {

    public interface Delegate {

        void onCallFailed(@NonNull String userId, @NonNull String peerId, @Nullable String roomId);

        void onCallSucceed(@NonNull CallSession session);
    }

    public static enum State {
        CREATED,
        CALL_INIT,
        CALL_CANCEL,
        CALL_ACCEPT,
        OFFER,
        ANSWER,
        CALL_FAIL,
        ACTIVE
    }

    private static final long TIMEOUT_CALL = 60 * 1000;

    protected String mPeerId = null;
    protected boolean mVideo = false;
    protected State mState;

    protected CallSessionFlow(@NonNull String userId, @NonNull String peerId, boolean video, Delegate delegate) {
        super(userId);
        mPeerId = peerId;
        mVideo = video;
        setDelegate(delegate);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // mState has no field initializer, so this value, set while the base constructor runs, is
        // kept afterwards.
        mState = State.CREATED;
    }

    public void onEventMainThread(CallCancel cancel) {
        // Only events for this flow's user count; a cancel just records the state and leaves the
        // flow alive.
        if (cancel.userId.equals(mUserId)) {
            mState = State.CALL_CANCEL;
        }
    }

    public void onEventMainThread(CallFail fail) {
        if (fail.userId.equals(mUserId)) {
            mState = State.CALL_FAIL;
            onFail(session());
        }
    }

    @Override
    protected void onFail(@Nullable final CallSession session) {
        super.onFail(session);
        SocketManager.get().emit(Events.CALL_FAIL, new CallFail(mUserId, session != null ? session.roomId() : null));
        closeSession();
        // The delegate is read before onDestroy clears the weak reference; the callback is posted,
        // so it runs after this flow has already been destroyed.
        final Delegate delegate = getDelegate();
        handler().post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null)
                    delegate.onCallFailed(mUserId, mPeerId, session != null ? session.roomId() : null);
            }
        });
        onDestroy();
    }

    public void onIceConnectionConnected(@NonNull final CallSession connectedSession) {
        mState = State.ACTIVE;
        final Delegate delegate = getDelegate();
        handler().post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null)
                    delegate.onCallSucceed(connectedSession);
            }
        });
        onDestroy();
    }

    @Override
    protected void onTimeout() {
        // Starts a fresh cancel flow with reason "timeout" for the same user and peer; this flow's
        // own timer has already fired by now.
        FlowManager.get().factory().callCancel(mUserId, mPeerId, "timeout").onStart();
    }

    @NonNull
    @Override
    protected Class<CallSession> getSessionClass() {
        return CallSession.class;
    }

    @Override
    protected long getTimeout() {
        return TIMEOUT_CALL;
    }
}
