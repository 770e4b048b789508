/*
 * Runs a WebRTC audio and video call with one peer on top of PeerSession. When the peer connection
 * is created, it builds a local stream from an optional camera video track and an audio track and
 * adds that stream to the connection. Remote streams arrive through onAddStream and
 * onRemoveStream. Each stream change reaches the CallListener through a Runnable posted to
 * FlowManager's handler, and setListener replays the current streams. The CallSessionFlow receives
 * SDP callbacks and renegotiation requests until the ICE connection first connects or the session
 * closes, and each local ICE candidate is sent to the peer by starting a candidate flow.
 */
package sk.nornero.callme.sessions.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import sk.nornero.callme.flows.CallSessionFlow;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.services.models.webrtc.Candidate;
import sk.nornero.callme.services.models.webrtc.CandidatePayload;
import sk.nornero.callme.services.models.webrtc.Payload;
import sk.nornero.callme.sessions.PeerSession;
import sk.nornero.callme.sessions.listeners.CallListener;

public class CallSession extends PeerSession<CallListener> {

    /**
     * Set in the constructor and cleared on the first ICE connection and in close, so the flow
     * hears about setup only.
     */
    private CallSessionFlow mCallSessionFlow;
    private MediaStream mLocalMediaStream;
    private MediaStream mRemoteMediaStream;
    private VideoSource mLocalVideoSource;
    /**
     * True from the first ICE connection until close; isActive reports it.
     */
    private boolean mActive = false;
    /**
     * The two video flags are only stored. A call flagged for local video still gets an audio-only
     * local stream when no camera capturer can be created.
     */
    private boolean mLocalVideo = false;
    private boolean mRemoteVideo = false;

    public CallSession(@NonNull String userId, @NonNull String peerId, @NonNull String roomId, @NonNull String connectionId, boolean localVideo, boolean remoteVideo, @NonNull CallSessionFlow callSessionFlow) {
        super(userId, peerId, roomId, connectionId);
        mCallSessionFlow = callSessionFlow;
        setSdpObserver(mCallSessionFlow);
        mLocalVideo = localVideo;
        mRemoteVideo = remoteVideo;

    }

    @Override
    protected void onLoadRTCData() {
        super.onLoadRTCData();
        // The offer asks to receive both audio and video whatever the video flags say.
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        mMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
    }

    @Override
    public void onCreatePeerConnection() {
        super.onCreatePeerConnection();
        // The super call comes first; the stream and tracks below are built from
        // mPeerConnectionFactory and then added to mPeerConnection.
        mLocalMediaStream = mPeerConnectionFactory.createLocalMediaStream("ARDAMS");
        VideoCapturer videoCapturer = getVideoCapturer();
        // Video is added only when getVideoCapturer finds a front or back camera; otherwise the
        // stream carries the audio track alone.
        if (videoCapturer != null) {
            mLocalVideoSource = mPeerConnectionFactory.createVideoSource(videoCapturer, new MediaConstraints());
            VideoTrack localVideoTrack = mPeerConnectionFactory.createVideoTrack("ARDAMSv0", mLocalVideoSource);
            mLocalMediaStream.addTrack(localVideoTrack);
        }
        AudioSource audioSource = mPeerConnectionFactory.createAudioSource(new MediaConstraints());
        AudioTrack audioTrack = mPeerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);
        mLocalMediaStream.addTrack(audioTrack);
        mPeerConnection.addStream(mLocalMediaStream);
        // Hands the new local stream to any listener already set; a listener set later gets it
        // through setListener.
        publishLocalStream();
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        super.onAddStream(mediaStream);
        mRemoteMediaStream = mediaStream;
        publishRemoteStream();
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        super.onRemoveStream(mediaStream);
        mRemoteMediaStream = null;
        publishRemoveStream();
    }

    @Override
    protected void onIceConnectionConnected() {
        super.onIceConnectionConnected();
        // The flow is told once. Clearing it here means a later reconnect does not call
        // onIceConnectionConnected again, and later renegotiations are no longer forwarded.
        if (mCallSessionFlow != null) {
            mCallSessionFlow.onIceConnectionConnected(this);
            mCallSessionFlow = null;
        }
        mActive = true;
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        super.onIceCandidate(iceCandidate);
        // Each local candidate is wrapped with this session's connection id and the media payload
        // type, addressed from myPeerId to mPeerId, and sent by starting a new candidate flow.
        FlowManager.get().factory().candidateFlow(new Candidate(new CandidatePayload(iceCandidate.sdpMLineIndex, iceCandidate.sdpMid, iceCandidate.sdp, mConnectionId, Payload.TYPE_MEDIA), mPeerId, myPeerId())).onStart();
    }

    @Override
    public void close() {
        mCallSessionFlow = null;
        mActive = false;
        // The camera source is stopped before super.close; a session without a camera has no
        // source to stop.
        if (mLocalVideoSource != null) {
            mLocalVideoSource.stop();
        }
        super.close();
    }

    @Override
    public void onRenegotiationNeeded() {
        // The flow hears about renegotiation before the superclass handles it, and only while the
        // flow is still set.
        if (mCallSessionFlow != null) {
            mCallSessionFlow.onRenegotiationNeeded();
        }
        super.onRenegotiationNeeded();
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    public boolean isLocalVideo() {
        return mLocalVideo;
    }

    public boolean isRemoteVideo() {
        return mRemoteVideo;
    }

    public boolean isVideoCall() {
        return isLocalVideo() || isRemoteVideo();
    }

    public boolean enableLocalVideo(boolean enable) {
        // Toggles the first video track only. Returns false when the local stream is not built yet
        // or it has no camera track.
        if (mLocalMediaStream != null && mLocalMediaStream.videoTracks != null && !mLocalMediaStream.videoTracks.isEmpty() && mLocalMediaStream.videoTracks.get(0) != null) {
            mLocalMediaStream.videoTracks.get(0).setEnabled(enable);
            return true;
        }
        return false;
    }

    public boolean isLocalVideoEnabled() {
        return mLocalMediaStream != null && mLocalMediaStream.videoTracks != null && !mLocalMediaStream.videoTracks.isEmpty() && mLocalMediaStream.videoTracks.get(0) != null && mLocalMediaStream.videoTracks.get(0).enabled();
    }

    @Override
    public void setListener(@NonNull CallListener listener) {
        super.setListener(listener);
        // Replays the streams already known, so a listener attached after onCreatePeerConnection
        // or onAddStream still receives them; each publish skips a stream that is null.
        publishLocalStream();
        publishRemoteStream();
    }

    @Nullable
    private VideoCapturer getVideoCapturer() {
        // Tries the front camera first and falls back to the back camera; a null result leaves the
        // call without local video.
        VideoCapturer videoCapturer = VideoCapturerAndroid.create(CameraEnumerationAndroid.getNameOfFrontFacingDevice());
        if (videoCapturer == null) {
            videoCapturer = VideoCapturerAndroid.create(CameraEnumerationAndroid.getNameOfBackFacingDevice());
        }
        return videoCapturer;
    }

    private void publishLocalStream() {
        // The listener and stream are read when the handler runs the Runnable, not when it is
        // posted, so a stream cleared in between is not delivered.
        FlowManager.get().handler().post(new Runnable() {
            @Override
            public void run() {
                CallListener callListener = getListener();
                if (callListener != null && mLocalMediaStream != null) {
                    callListener.onLocalStream(mLocalMediaStream);
                }
            }
        });
    }

    public void publishRemoteStream() {
        FlowManager.get().handler().post(new Runnable() {
            @Override
            public void run() {
                CallListener callListener = getListener();
                if (callListener != null && mRemoteMediaStream != null) {
                    callListener.onRemoteStream(mRemoteMediaStream);
                }
            }
        });
    }

    public void publishRemoveStream() {
        FlowManager.get().handler().post(new Runnable() {
            @Override
            public void run() {
                CallListener callListener = getListener();
                // This needs no stream, so it fires even if a remote stream was never set.
                if (callListener != null) {
                    callListener.onRemoveRemoteStream();
                }
            }
        });
    }
}
