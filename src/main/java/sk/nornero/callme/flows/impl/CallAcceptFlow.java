/*
 * Callee side of a call, answering the CallInit received from the caller. onStart emits
 * CALL_ACCEPT. A matching media Offer then creates or reuses the session and sets the offer as the
 * remote description, after which an answer is created, set locally and sent back as a MESSAGE
 * event. mState steps through CREATED, CALL_ACCEPT, OFFER and ANSWER and gates each step.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;

import org.webrtc.SessionDescription;

import sk.nornero.callme.flows.CallSessionFlow;
import sk.nornero.callme.services.models.sys.CallAccept;
import sk.nornero.callme.services.models.sys.CallInit;
import sk.nornero.callme.services.models.webrtc.Answer;
import sk.nornero.callme.services.models.webrtc.BaseWebRTCModel;
import sk.nornero.callme.services.models.webrtc.Offer;
import sk.nornero.callme.services.models.webrtc.Payload;
import sk.nornero.callme.services.models.webrtc.Sdp;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.sessions.impl.CallSession;

/**
 * Oponent of {@link CallInitFlow}.
 */
public class CallAcceptFlow extends CallSessionFlow {

	/** Last received {@link CallInit}. */
	private CallInit mCallInit;

	/**
	 * Constructor which sets variables and {@link Delegate}.
	 *
	 * @param callInit  {@link CallInit}
	 * @param video     video call
	 * @param delegate  {@link Delegate}
	 */
	public CallAcceptFlow(@NonNull final CallInit callInit, final boolean video, final Delegate delegate) {
		super(callInit.userId, callInit.peerId, video, delegate);
		mCallInit = callInit;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!isSessionActive() && mState == State.CREATED && SocketManager.get()
				.emit(Events.CALL_ACCEPT, new CallAccept(mCallInit, mVideo))) {
			mState = State.CALL_ACCEPT;
		} else {
			// Reached when a session is already active, the state has moved past CREATED or the
			// emit failed; the flow reports the current session, which may be null, and ends.
			onIceConnectionConnected(session());
			onDestroy();
		}
	}

	public void onEventMainThread(final Offer offer) {
		// Only media offers for the accepted room pass; a repeated offer reuses the session and
		// switches it to the offer's connection id.
		if (Payload.TYPE_MEDIA.equalsIgnoreCase(offer.payload.type) && mCallInit.roomId.equals(offer.payload.metadata.roomId)) {
			if (session() == null) {
				setSession(new CallSession(mUserId, mCallInit.peerId, mCallInit.roomId,
						offer.payload.connectionId, mVideo, mCallInit.video, this));
			}

			session().updateConnectionId(offer.payload.connectionId);

			mState = State.OFFER;
			// An answer sent for an earlier offer is dropped, so onSetSuccess answers this one anew.
			mSessionDescription = null;

			SessionDescription sdp = new SessionDescription(SessionDescription.Type
					.fromCanonicalForm(offer.payload.sdp.type), offer.payload.sdp.sdp);
			session().setRemoteDescription(sdp);
		}
	}

	@Override
	public void onSetSuccess() {
		super.onSetSuccess();
		if (mState == State.OFFER) {
			// Once the remote offer is set, mState is OFFER, so an answer is created. Setting that
			// answer locally calls back here, where super sends it through onCreateAnswer and
			// moves to ANSWER, so no second answer is created.
			session().createAnswer();
		}
	}

	@Override
	protected void onCreateAnswer(@NonNull final Sdp sdp) {
		super.onCreateAnswer(sdp);

		final BaseWebRTCModel message = new Answer(sdp, session().peerId(), session().myPeerId(),
				session().connectionId(), Payload.TYPE_MEDIA);

		if (mState == State.OFFER && SocketManager.get().emit(Events.MESSAGE, message)) {
			mState = State.ANSWER;
		}
	}
}
