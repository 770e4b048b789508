package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.CallSessionFlow;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.sys.CallCancel;
import sk.nornero.callme.services.models.sys.CallCanceled;
import sk.nornero.callme.services.models.sys.CallInit;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.sessions.impl.CallSession;
import sk.nornero.callme.utils.Log;

/**
 * Flow for handling call.
 */
public class CallCancelFlow extends CallSessionFlow {

	/** Retry delay of stop call if socket is down. */
	private static final long DELAY_RETRY = 300;

	/** Initialized {@link CallInit}. */
	@Nullable private CallInit mCallInit;
	/** String reason of cancel. */
	@Nullable private String   mReason;

	/**
	 * Constructor which sets variables.
	 * Used when local CancelCall is initialized.
	 *
	 * @param callInit      {@link CallInit} instance
	 * @param reason        reason for call cancelling
	 */
	public CallCancelFlow(@NonNull final CallInit callInit, @Nullable String reason) {
		// A non-null mCallInit marks a locally started cancel and makes onStart send call.cancel.
		super(callInit.userId, callInit.peerId, false, null);
		mCallInit = callInit;
		mReason = reason;
	}

	/**
	 * Constructor which sets variables.
	 * Used when  other Peer cancels the call.
	 *
	 * @param callCancel    {@link CallCancel} instance;
	 */
	public CallCancelFlow(@NonNull final CallCancel callCancel) {
		// mCallInit stays null here, which marks the cancel as coming from the other peer.
		super(callCancel.userId, callCancel.peerId, false, null);
	}

	@Override
	public void onStart() {
		// Read before closeSession, which nulls the session.
		final boolean isVideoCall = isVideoCall();
		// True only when a session existed, meaning the call was already connected.
		final boolean isCallInProgress = closeSession();

		// Ends every pending CallInitFlow for this user. True if at least one existed.
		final boolean isCancelable = destroyCallInitFlow();

		Chat store = resolveChat(isVideoCall, isCallInProgress, isCancelable);

		EventBus.getDefault().post(new CallCanceled(mUserId));

		if (store != null) {
			Log.p(this, "created chat instance to store: " + store.type);
			contentResolver().insert(DataModel.URI_CHATS, store.getContentValues());
		}

		// A local cancel must still reach the peer over the socket. A remote cancel only ends this
		// flow.
		if (mCallInit != null) {
			handler().post(mSender);
		} else { // other destroyed call
			onDestroy();
		}
	}

	@Nullable
	private Chat resolveChat(final boolean isVideoCall, final boolean isCallInProgress, final boolean isCancelable) {
		// A closed session gives an in-progress audio or video entry. A local cancel that ended a
		// pending init gives missed outgoing. A remote cancel with no pending init gives missed
		// incoming. Any other case stores nothing.
		return isCallInProgress
				? new Chat(mUserId, isVideoCall ? Chat.Type.IN_PROGRESS_VIDEO : Chat.Type.IN_PROGRESS_AUDIO)
				: mCallInit != null && isCancelable
				? new Chat(mUserId, Chat.Type.MISSED_OUTGOING)
				: mCallInit == null && !isCancelable
				? new Chat(mUserId, Chat.Type.MISSED_INCOMING, false) : null;
	}

	private boolean isVideoCall() {
		final CallSession session = session();
		return session != null ? session.isVideoCall() : false;
	}

	private boolean destroyCallInitFlow() {
		boolean destroyed = false;

		// A copy: onDestroy takes each flow out of the model's list.
		final List<CallInitFlow> inits =
				new ArrayList<CallInitFlow>(FlowManager.get().model().flows(CallInitFlow.class));

		for (final CallInitFlow f : inits) {
			if (mUserId.equals(f.getUserId())) {
				destroyed = true;
				f.onDestroy();
			}
		}
		return destroyed;
	}

	/** Sends the cancel over the socket, retrying until it is emitted. */
	private final Runnable mSender = new Runnable() {

		@Override
		public void run() {
			// The flow stays alive and retries every DELAY_RETRY ms until the emit succeeds.
			if (SocketManager.get().emit(Events.CALL_CANCEL, new CallCancel(mUserId, mPeerId, mReason))) {
				onDestroy();
			} else {
				handler().postDelayed(this, DELAY_RETRY);
			}
		}
	};
}
