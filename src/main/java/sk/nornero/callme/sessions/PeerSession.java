/*
 * Wraps one WebRTC peer connection along with the ids that name it: the user, peer and room ids, a
 * connection id that can be changed, and this side's own peer id once it is set. Offer, answer and
 * description calls go straight to the connection, using the shared constraints and the current
 * SDP observer. Each ICE state change updates the connected flag that isActive reports.
 * SessionModel also calls close when it replaces, removes or resets sessions.
 */
package sk.nornero.callme.sessions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.sessions.listeners.PeerSessionListener;
import sk.nornero.callme.utils.Config;
import sk.nornero.callme.utils.Log;

/**
 * One peer connection to a user. The connection is built in the constructor: onLoadRTCData, then
 * the factory and the connection, then onCreatePeerConnection. SDP results go to the observer given
 * by setSdpObserver; ICE state changes go to the listener on the FlowManager handler.
 */
public abstract class PeerSession<L extends PeerSessionListener> implements PeerConnection.Observer {

    /**
     * The default observer, so that SDP calls made before setSdpObserver still get a non-null
     * observer. Their results are dropped.
     */
    private static final SdpObserver NO_SDP_OBSERVER = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
        }

        @Override
        public void onSetFailure(String error) {
        }
    };

    protected PeerConnectionFactory mPeerConnectionFactory;
    protected PeerConnection mPeerConnection;
    /** Used for the peer connection and for every offer and answer. */
    protected MediaConstraints mMediaConstraints;
    /**
     * Volatile, so a value set by updateConnectionId is seen by other threads without a lock.
     */
    protected volatile String mConnectionId;
    protected final String mPeerId;

    private final String mUserId;
    private final String mRoomId;
    /**
     * Null until setMyPeerId is called.
     */
    private volatile String mMyPeerId;
    /**
     * Read only by onCreatePeerConnection.
     */
    private List<PeerConnection.IceServer> mIceServers;
    /** Held strongly for the whole session. */
    private volatile SdpObserver mSdpObserver = NO_SDP_OBSERVER;
    /**
     * Weak, so the session does not keep its listener alive. getListener gives null before
     * setListener or after the listener is collected.
     */
    private volatile WeakReference<L> mListener;
    /**
     * Written in onIceConnectionChange and read by isActive without a lock.
     */
    private volatile boolean mConnected = false;
    /**
     * Read and written only while holding this object's lock, inside close.
     */
    private boolean mClosed = false;

    public PeerSession(@NonNull String userId, @NonNull String peerId, @NonNull String roomId, @NonNull String connectionId) {
        mUserId = userId;
        mPeerId = peerId;
        mRoomId = roomId;
        mConnectionId = connectionId;
        // Both methods can be overridden, and they run before any subclass constructor body or
        // field initializer. onLoadRTCData must fill the servers and constraints first, because
        // onCreatePeerConnection reads them.
        onLoadRTCData();
        onCreatePeerConnection();
    }

    /**
     * The TURN user and password are not known, so the TURN servers are given without them.
     */
    protected void onLoadRTCData() {
        // Empty constraints with no entries; the same object is later passed to createOffer and
        // createAnswer.
        mMediaConstraints = new MediaConstraints();
        mIceServers = new ArrayList<PeerConnection.IceServer>();
        mIceServers.add(new PeerConnection.IceServer(Config.URL_STUN));
        mIceServers.add(new PeerConnection.IceServer(Config.URL_TURN_TCP));
        mIceServers.add(new PeerConnection.IceServer(Config.URL_TURN_UDP));
    }

    protected void onCreatePeerConnection() {
        // Each session creates its own factory, and close disposes of it after the connection it
        // made.
        mPeerConnectionFactory = new PeerConnectionFactory();
        mPeerConnection = mPeerConnectionFactory.createPeerConnection(mIceServers, mMediaConstraints, this);
    }

    protected void onIceConnectionConnected() {
        Log.p(this, "onIceConnectionConnected");
    }

    protected void setSdpObserver(@NonNull SdpObserver sdpObserver) {
        mSdpObserver = sdpObserver;
    }

    /**
     * The result goes to whichever observer is current when this is called.
     */
    public void createOffer() {
        mPeerConnection.createOffer(mSdpObserver, mMediaConstraints);
    }

    public void createAnswer() {
        mPeerConnection.createAnswer(mSdpObserver, mMediaConstraints);
    }

    public void setLocalDescription(SessionDescription sessionDescription) {
        mPeerConnection.setLocalDescription(mSdpObserver, sessionDescription);
    }

    public void setRemoteDescription(SessionDescription sessionDescription) {
        mPeerConnection.setRemoteDescription(mSdpObserver, sessionDescription);
    }

    public boolean addIceCandidate(IceCandidate iceCandidate) {
        return mPeerConnection.addIceCandidate(iceCandidate);
    }

    public String userId() {
        return mUserId;
    }

    public String peerId() {
        return mPeerId;
    }

    public String roomId() {
        return mRoomId;
    }

    public String connectionId() {
        return mConnectionId;
    }

    public void updateConnectionId(String connectionId) {
        mConnectionId = connectionId;
    }

    @Nullable
    public String myPeerId() {
        return mMyPeerId;
    }

    public void setMyPeerId(String myPeerId) {
        mMyPeerId = myPeerId;
    }

    public boolean isActive() {
        return mConnected;
    }

    public void setListener(L listener) {
        mListener = new WeakReference<L>(listener);
    }

    @Nullable
    protected L getListener() {
        // The volatile field is read once, so the null check and get() work on the same reference.
        WeakReference<L> listener = mListener;
        return listener != null ? listener.get() : null;
    }

    /**
     * Closes the connection once and takes the session out of the FlowManager's sessions.
     */
    public void close() {
        // Checking and setting the flag under the lock makes a second call return at once. The
        // release steps then run outside the lock.
        synchronized (this) {
            if (mClosed) {
                return;
            }
            mClosed = true;
        }
        Log.p(this, "close");
        mConnected = false;
        // The session is removed from the list before the connection is released.
        FlowManager.get().sessions().remove(this);
        // The connection is closed and disposed of before the factory that created it is disposed
        // of.
        mPeerConnection.close();
        mPeerConnection.dispose();
        mPeerConnectionFactory.dispose();
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState iceConnectionState) {
        Log.p(this, "onIceConnectionChange " + iceConnectionState);
        // For example, CONNECTED and COMPLETED set the flag to true, while CHECKING, DISCONNECTED,
        // FAILED and CLOSED set it to false.
        mConnected = iceConnectionState == PeerConnection.IceConnectionState.CONNECTED || iceConnectionState == PeerConnection.IceConnectionState.COMPLETED;
        // The listener is looked up only when the posted task runs, so a listener collected in
        // between is skipped. The state passed on is the one captured here.
        FlowManager.get().handler().post(new Runnable() {
            @Override
            public void run() {
                L listener = getListener();
                if (listener != null) {
                    listener.onConnectionChanged(iceConnectionState);
                }
            }
        });
        // Only CONNECTED calls this, not COMPLETED, and it is called directly on the callback's
        // thread rather than posted.
        if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
            onIceConnectionConnected();
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    /**
     * Does not send the candidate; subclasses do.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Log.p(this, "onIceCandidate " + iceCandidate.sdp);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}
