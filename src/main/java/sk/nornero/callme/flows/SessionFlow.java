/*
 * Base for flows that drive one WebRTC peer session toward one remote user and also act as its SDP
 * observer. The constructor picks up an already registered session of the subclass's type, or a
 * subclass supplies one later through setSession, which also registers it. WebRTC callbacks run
 * create, then set local description, then onSetSuccess, which hands the finished SDP to the
 * onCreateOffer or onCreateAnswer hook. Create and set failures, timeouts and a disconnected
 * socket all go to onFail.
 */
package sk.nornero.callme.flows;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.services.models.webrtc.Sdp;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.sessions.PeerSession;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;

/**
 * {@link BaseFlow} for working with {@link PeerSession}.
 */
public abstract class SessionFlow<PS extends PeerSession, D> extends BaseFlow<D> implements SdpObserver {

	/**
	 * Last locally created description; onSetSuccess reads it again on every set, so it stays in
	 * place even after a later remote description is set.
	 */
	protected SessionDescription mSessionDescription;

	protected String mUserId;
	protected String myUserId;
	private   PS     mSession;

	protected SessionFlow(@NonNull final String userId) {
		mUserId = userId;

		if (User.isLogged() && User.getInstance() != null) {
			myUserId = User.getInstance().getUserId();
		}

		// Runs before any subclass constructor body, so getSessionClass must not depend on
		// subclass fields; the result is null when no matching session is registered.
		mSession = getSession(userId, getSessionClass());
	}

	@Override
	public void onStart() {
		if (!SocketManager.get().isConnected()) {
			// Does not return, so subclass code after super.onStart() still runs after this
			// failure.
			onFail(mSession);
		}
	}

	@Override
	public void onCreateSuccess(SessionDescription sessionDescription) {
		Log.p(this, "onCreateSuccess");
		mSessionDescription = sessionDescription;
		mSession.setLocalDescription(sessionDescription);
	}

	@Override
	public void onCreateFailure(String error) {
		Log.p(this, "onCreateFailure");
		onFail(mSession);
	}

	@Override
	public void onSetFailure(String error) {
		Log.p(this, "onSetFailure");
		onFail(mSession);
	}

	@Override
	public void onSetSuccess() {
		Log.p(this, "onSetSuccess");

		if (mSessionDescription != null) {
			// The type goes out lowercased, e.g. Type.OFFER becomes "offer"; any type other than
			// offer or answer reaches neither hook.
			Sdp sdp = new Sdp(mSessionDescription.type.toString().toLowerCase(), mSessionDescription.description);

			switch (mSessionDescription.type) {
				case OFFER:
					onCreateOffer(sdp);
					break;
				case ANSWER:
					onCreateAnswer(sdp);
					break;
			}
		}
	}

	protected void onCreateOffer(@NonNull final Sdp sdp) {

	}

	protected void onCreateAnswer(@NonNull final Sdp sdp) {

	}

	@Override
	protected void onTimeout() {
		Log.p(this, "onTimeout");
		onFail(mSession);
	}

	protected void onFail(@Nullable final PS session) {

	}

	protected void setSession(PS session) {
		mSession = session;

		if (User.isLogged() && User.getInstance() != null) {
			mSession.setMyPeerId(User.getInstance().getPeerId());
		}

		sessions().add(mSession);
	}

	@Nullable
	protected PS session() {
		return mSession;
	}

	@NonNull
	public String getUserId() {
		return mUserId;
	}

	protected boolean isSessionActive() {
		return mSession != null && mSession.isActive();
	}

	@Nullable
	protected PS getSession(@NonNull final String userId, @NonNull final Class<PS> klass) {
		PS p = (PS) sessions().strict(userId, klass);
		if (p != null && klass.isAssignableFrom(p.getClass())) {
			return p;
		}

		return null;
	}

	public void onRenegotiationNeeded() {
		mSession.updateConnectionId(Strings.generateConnectionId());
		mSession.createOffer();
	}

	protected boolean closeSession() {
		boolean r = false;
		if (mSession != null) {
			mSession.close();
			mSession = null;
			r = true;
		}
		return r;
	}

	@NonNull
	protected abstract Class<PS> getSessionClass();
}
