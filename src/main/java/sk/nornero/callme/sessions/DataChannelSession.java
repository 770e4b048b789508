package sk.nornero.callme.sessions;

import android.support.annotation.NonNull;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;

import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.services.models.webrtc.Candidate;
import sk.nornero.callme.services.models.webrtc.CandidatePayload;
import sk.nornero.callme.services.models.webrtc.Payload;
import sk.nornero.callme.sessions.listeners.PeerSessionListener;
import sk.nornero.callme.utils.Log;

/**
 * Peer session over one data channel labelled getLabel(). The offering side opens the channel,
 * which starts the renegotiation that makes the offer; the answering side takes it from
 * onDataChannel.
 */
public abstract class DataChannelSession extends PeerSession<PeerSessionListener> implements DataChannel.Observer {

    protected volatile DataChannel mDataChannel;
    private boolean mDataChannelOpened = false;
    private boolean mClosing = false;

    public DataChannelSession(@NonNull String userId, @NonNull String peerId, @NonNull String roomId, @NonNull String connectionId) {
        super(userId, peerId, roomId, connectionId);
    }

    protected abstract String getLabel();

    /**
     * Opens the channel once; later calls do nothing, so the renegotiation is not repeated.
     */
    public void openDataChannel() {
        synchronized (this) {
            if (mDataChannelOpened || mDataChannel != null) {
                return;
            }
            mDataChannelOpened = true;
        }
        DataChannel dataChannel = mPeerConnection.createDataChannel(getLabel(), new DataChannel.Init());
        if (dataChannel != null) {
            dataChannel.registerObserver(this);
            mDataChannel = dataChannel;
        }
    }

    protected void onDataChannelStateChanged(DataChannel.State dataChannelState) {
        Log.p(this, "onDataChannelStateChanged " + dataChannelState);
    }

    @Override
    public boolean isActive() {
        DataChannel dataChannel = mDataChannel;
        return dataChannel != null && dataChannel.state() == DataChannel.State.OPEN;
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        super.onDataChannel(dataChannel);
        if (getLabel().equals(dataChannel.label())) {
            DataChannel old = mDataChannel;
            if (old != null) {
                old.unregisterObserver();
            }
            dataChannel.registerObserver(this);
            mDataChannel = dataChannel;
        }
    }

    @Override
    public void onStateChange() {
        DataChannel dataChannel = mDataChannel;
        if (dataChannel != null) {
            onDataChannelStateChanged(dataChannel.state());
        }
    }

    @Override
    public void onBufferedAmountChange(long previousAmount) {
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        super.onIceCandidate(iceCandidate);
        // Sent like a call's candidates, but with the "data" type.
        FlowManager.get().factory().candidateFlow(new Candidate(new CandidatePayload(iceCandidate.sdpMLineIndex, iceCandidate.sdpMid, iceCandidate.sdp, mConnectionId, Payload.TYPE_DATA), mPeerId, myPeerId())).onStart();
    }

    /**
     * Closes the channel, then the session; runs once, also when called again from the channel's
     * CLOSED callback.
     */
    @Override
    public void close() {
        synchronized (this) {
            if (mClosing) {
                return;
            }
            mClosing = true;
        }
        DataChannel dataChannel = mDataChannel;
        if (dataChannel != null) {
            dataChannel.unregisterObserver();
            dataChannel.close();
            dataChannel.dispose();
        }
        super.close();
    }
}
