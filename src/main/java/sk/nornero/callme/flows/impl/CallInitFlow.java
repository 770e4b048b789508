/*
 * Caller side of a call. onStart emits CALL_INIT carrying a freshly generated id. The CallAccept
 * that echoes that id creates the session and starts an offer, which is sent once it is set
 * locally. The Answer for the session's connection id is then set as the remote description.
 * mState moves through CREATED, CALL_INIT, CALL_ACCEPT, OFFER and ANSWER and guards the sends.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;

import org.webrtc.SessionDescription;

import sk.nornero.callme.flows.CallSessionFlow;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.sys.CallAccept;
import sk.nornero.callme.services.models.sys.CallInitOut;
import sk.nornero.callme.services.models.webrtc.Answer;
import sk.nornero.callme.services.models.webrtc.BaseWebRTCModel;
import sk.nornero.callme.services.models.webrtc.Offer;
import sk.nornero.callme.services.models.webrtc.Payload;
import sk.nornero.callme.services.models.webrtc.Sdp;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.sessions.impl.CallSession;
import sk.nornero.callme.utils.Strings;

/**
 * Flow for handling call. Initialize local call.
 */
public class CallInitFlow extends CallSessionFlow {

	/**
	 * Generated once per flow; it is how onEventMainThread recognises the CallAccept meant for
	 * this call.
	 */
	private final String mGuId;

	/**
	 * Constructor which sets variables and {@link Delegate}.
	 *
	 * @param contact   {@link Contact} for calling
	 * @param video     video call
	 * @param delegate  {@link Delegate}
	 */
	public CallInitFlow(@NonNull final Contact contact, final boolean video, final Delegate delegate) {
		super(contact.userId, contact.peerId, video, delegate);
		mGuId = Strings.generateGuId();
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!isSessionActive() && mState == State.CREATED &&
				SocketManager.get().emit(Events.CALL_INIT, new CallInitOut(mUserId, mPeerId, mGuId, mVideo))) {
			mState = State.CALL_INIT;
		} else {
			// Reached when a session is already active, the state has moved past CREATED or the
			// emit failed.
			onIceConnectionConnected(session());
			onDestroy();
		}
	}

	public void onEventMainThread(final CallAccept callAccept) {
		if (mGuId.equals(callAccept.guId)) {
			mState = State.CALL_ACCEPT;
			final CallSession callSession = new CallSession(mUserId, mPeerId, callAccept.roomId,
					Strings.generateConnectionId(), mVideo, callAccept.video, this);
			setSession(callSession);
			// The session carries a newly generated connection id, which the Answer handler later
			// matches against.
			session().createOffer();
		}
	}

	@Override
	protected void onCreateOffer(@NonNull final Sdp sdp) {
		// The base onSetSuccess also dispatches the stored local offer after the remote answer is
		// set. By then mState is ANSWER, so the offer is not sent twice.
		if (mState == State.CALL_ACCEPT) {
			super.onCreateOffer(sdp);

			final BaseWebRTCModel offer = new Offer(sdp, session().peerId(), session().myPeerId(),
					session().connectionId(), session().roomId(), myUserId, Payload.TYPE_MEDIA, session().isLocalVideo(),
					session().isRemoteVideo());

			if (SocketManager.get().emit(Events.MESSAGE, offer)) {
				mState = State.OFFER;
			}
		}
	}

	public void onEventMainThread(final Answer answer) {
		// Answers for any other connection, or before the accept made a session, are ignored.
		if (session() != null && session().connectionId().equals(answer.payload.connectionId)) {
			SessionDescription sdp = new SessionDescription(
					SessionDescription.Type.fromCanonicalForm(answer.payload.sdp.type), answer.payload.sdp.sdp);

			mState = State.ANSWER;

			session().setRemoteDescription(sdp);
		}
	}

	@Override
	public void onRenegotiationNeeded() {
		// Resets the state so that the new offer the base creates passes the guard in
		// onCreateOffer and is sent.
		mState = State.CALL_ACCEPT;
		super.onRenegotiationNeeded();
	}
}
