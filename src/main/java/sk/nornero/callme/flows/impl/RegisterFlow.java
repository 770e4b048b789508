/*
 * Registers this client with the socket server and reports the login to a delegate. onStart emits
 * PEER_ADD; if the emit fails, it restarts and schedules the Retrier, which calls onStart again up
 * to three times before timing out. A contact list or an attach confirmation means the login
 * succeeded. A PeerExists event holds the flow in PEEREXIST until the delegate calls attachPeer,
 * which emits PEER_ATTACH. A Connect event calls onStart, which acts only in CREATED state.
 */
package sk.nornero.callme.flows.impl;

import sk.nornero.callme.flows.BaseFlow;
import sk.nornero.callme.services.models.sys.Connect;
import sk.nornero.callme.services.models.sys.PeerAddAttach;
import sk.nornero.callme.services.models.sys.PeerAttached;
import sk.nornero.callme.services.models.sys.PeerContactList;
import sk.nornero.callme.services.models.sys.PeerExists;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.utils.Log;

public class RegisterFlow extends BaseFlow<RegisterFlow.Delegate> {

	/**
	 * Five seconds between attempts, in milliseconds as postDelayed expects.
	 */
	private static final long DELAY_RETRY = 5 * 1000;
	private static final int MAX_RETRY_COUNT = 3;

	public enum State {
		CREATED, PEER_ADD, PEEREXIST, PEER_ATTACH;
	}

	private State mState;
	private PeerAddAttach peerAdd;

	public RegisterFlow(String userId, String token, String peerId, Delegate delegate) {
		super(delegate);
		Log.p(this, "uid: " + userId + "   peerId: " + peerId);
		peerAdd = new PeerAddAttach(peerId, token, userId);

	}

	public interface Delegate {
		void onPSSLogin();

		void onPSSLoginFailed();

    void onPeerExists(RegisterFlow flow);
  }

	@Override
	protected void onCreate() {
		super.onCreate();
		mState = State.CREATED;
	}

	@Override
	public void onStart() {
		if (mState == State.CREATED) {
			if (SocketManager.get().emit(Events.PEER_ADD, peerAdd)) {
				mState = State.PEER_ADD;
      } else {
        restart();
				handler().postDelayed(mRetrier, DELAY_RETRY);
			}
		}
	}

	@Override
	public synchronized void onDestroy() {
		// Pending retries are removed first, so the Retrier cannot call onStart or onTimeout on a
		// destroyed flow.
		handler().removeCallbacks(mRetrier);
		super.onDestroy();
	}

  public void onEventMainThread(PeerContactList pcl) {
    Log.p(this, "onEventMainThread reveived event peer contactlist");
    Delegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onPSSLogin();
		}
		onDestroy();
	}

  public void onEventMainThread(PeerAttached peerAttached) {
    Delegate delegate = getDelegate();
    if (delegate != null) {
      delegate.onPSSLogin();
    }
    onDestroy();
  }

  public void onEventMainThread(Connect connect) {
    onStart();
  }

  public void onEventMainThread(PeerExists pe) {
		mState = State.PEEREXIST;

    Delegate delegate = getDelegate();
    if (delegate != null) {
      delegate.onPeerExists(this);
    }
	}
  
  public void attachPeer() {
    // Valid only after PeerExists; in any other state, or if the emit fails, the call has no
    // effect.
    if (mState == State.PEEREXIST && SocketManager.get().emit(Events.PEER_ATTACH, peerAdd)) {
      mState = State.PEER_ATTACH;
		}
  }

	@Override
	protected void onTimeout() {
		Log.p(this, "onTimeout");
    Delegate delegate = getDelegate();
    if (delegate != null) {
      delegate.onPSSLoginFailed();
    }
    onDestroy();
  }

	private final Retrier mRetrier = new Retrier();

	// retries peer.add a few times before reporting the login as failed
	private class Retrier implements Runnable {

		private int mRetryCount = 0;

		@Override
		public void run() {
			mRetryCount++;
			// The count persists across runs, so with MAX_RETRY_COUNT at 3, runs one to three call
			// onStart and the fourth calls onTimeout, which reports the login as failed.
			if (mRetryCount <= MAX_RETRY_COUNT) {
				onStart();
			} else {
				onTimeout();
			}
		}
	}
}
