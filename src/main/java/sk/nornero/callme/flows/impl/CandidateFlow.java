/*
 * Moves one ICE candidate between the socket and a peer session. An outgoing candidate is emitted
 * once as a MESSAGE, and the flow ends on success. An incoming one is retried every DELAY_RETRY ms
 * until the session with the payload's connection id accepts it, or until destroy or timeout.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;

import org.webrtc.IceCandidate;

import sk.nornero.callme.flows.BaseFlow;
import sk.nornero.callme.services.models.webrtc.Candidate;
import sk.nornero.callme.services.models.webrtc.CandidatePayload;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.sessions.PeerSession;
import sk.nornero.callme.utils.Log;

public class CandidateFlow extends BaseFlow {
	private static final long DELAY_RETRY = 200;

	private Candidate mCandidate;
	private Type mType;

	public CandidateFlow(@NonNull final Candidate c, @NonNull final Type type) {
		mCandidate = c;
		mType = type;
	}

	@Override
	public void onStart() {
		if (mType == Type.OUT) {
			if (SocketManager.get().emit(Events.MESSAGE, mCandidate)) {
				// A failed emit leaves the flow alive until onTimeout destroys it.
				onDestroy();
			}
		} else if (mType == Type.IN) {
			handler().postDelayed(retrier, DELAY_RETRY);
		}
	}

	private boolean setCandidate() {
		// Any exception, such as a missing payload field, is logged and counts as not set, so the
		// retrier tries again.
		try {
			final PeerSession peerSession = sessions().get(mCandidate.payload.connectionId);
			final CandidatePayload.CandidateInner ci = mCandidate.payload.candidate;
			final IceCandidate iceCandidate = new IceCandidate(ci.sdpMid, ci.sdpMLineIndex, ci.candidate);

			if (peerSession != null && peerSession.connectionId().equals(mCandidate.payload.connectionId)) {
				peerSession.addIceCandidate(iceCandidate);
				return true;
			}
		} catch (Exception e) {
			Log.p(e);
		}

		return false;
	}

	@Override
	public synchronized void onDestroy() {
		// Stops a pending retry from running after destroy.
		handler().removeCallbacks(retrier);
		super.onDestroy();
	}

	private final Runnable retrier = new Runnable() {
		@Override
		public void run() {
			if (setCandidate()) {
				onDestroy();
			} else {
				handler().postDelayed(this, DELAY_RETRY);
			}
		}
	};

	@Override
	protected void onTimeout() {
		onDestroy();
	}

	public static enum Type {
		IN, OUT
	}
}
