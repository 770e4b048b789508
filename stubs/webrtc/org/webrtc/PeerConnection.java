/*
 * Stand-in for libjingle's org.webrtc (io.pristine:libjingle): the real classes load the native
 * jingle_peerconnection_so library, which is built for Android only and cannot load on the JVM
 * this project runs on. Only the members the app uses are here.
 *
 * It really connects to the other app's PeerConnection, over 127.0.0.1 only. Once its local
 * description is set it listens on a free loopback port and reports it as a host candidate; the
 * side whose local description is an offer connects to the candidate it is given. The link
 * (LoopbackLink) then carries the data channels; streams carry no media, so the other side's
 * streams are the ones its description names. Observer and SdpObserver callbacks come on this
 * connection's own signaling thread, except onRenegotiationNeeded, which addStream and the first
 * createDataChannel call before they return.
 */
package org.webrtc;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * Every public call posts its work to one daemon signaling thread, so descriptions, candidates and
 * channel bookkeeping change in call order without locks; only addStream, createDataChannel's
 * setup, sendData and the flag check in close run on the caller's thread. A description passes
 * parseFor, which checks the ufrag and moves the signaling state, before setLocalDescription opens
 * the server socket or setRemoteDescription records the other side's streams. maybeConnect then
 * dials from a connector thread, or startAccepting takes the dial on an acceptor thread. Either
 * path ends in linkUp, whose reader frames are posted back to the signaling thread.
 * onIceConnectionReceivingChange is never called, and the ICE state never becomes COMPLETED.
 */
public class PeerConnection {

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }
    }

    private static final Random RANDOM = new Random();
    private static final String LOOPBACK = "127.0.0.1";

    /** A host candidate of the other side: its port and, when given, its ICE ufrag. */
    private static final class RemoteCandidate {
        final int port;
        final String ufrag;

        RemoteCandidate(int port, String ufrag) {
            this.port = port;
            this.ufrag = ufrag;
        }
    }

    private final Observer mObserver;
    private final ExecutorService mSignaling;
    private final String mUfrag = randomString(8);
    private final String mPwd = randomString(24);
    private final long mSessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private final List<MediaStream> mLocalStreams = new CopyOnWriteArrayList<MediaStream>();
    private final List<DataChannel> mChannels = new CopyOnWriteArrayList<DataChannel>();
    private boolean mHadDataChannel = false;
    private volatile boolean mClosed = false;
    private volatile LoopbackLink mLink;

    // Touched on the signaling thread only.
    private final Map<Integer, DataChannel> mChannelsById = new HashMap<Integer, DataChannel>();
    private final Map<String, MediaStream> mRemoteStreams = new LinkedHashMap<String, MediaStream>();
    private final List<RemoteCandidate> mRemoteCandidates = new ArrayList<RemoteCandidate>();
    private SessionDescription mLocalDescription;
    private SdpText mRemoteSdp;
    private SignalingState mSignalingState = SignalingState.STABLE;
    private IceConnectionState mIceState = IceConnectionState.NEW;
    private ServerSocket mServer;
    private boolean mConnecting = false;
    private int mNextChannelId;
    private int mSdpVersion = 0;

    PeerConnection(Observer observer) {
        mObserver = observer;
        mSignaling = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "webrtc-signaling");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void createOffer(final SdpObserver observer, final MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mClosed) {
                    observer.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                    return;
                }
                observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp(true, constraints)));
            }
        });
    }

    public void createAnswer(final SdpObserver observer, final MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mClosed || mSignalingState != SignalingState.HAVE_REMOTE_OFFER) {
                    observer.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer.");
                    return;
                }
                observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildSdp(false, constraints)));
            }
        });
    }

    public void setLocalDescription(final SdpObserver observer, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                SdpText text = parseFor(observer, sdp, true);
                if (text == null) {
                    return;
                }
                mLocalDescription = sdp;
                observer.onSetSuccess();
                LoopbackLink link = mLink;
                if (link == null || (mRemoteSdp != null && !mRemoteSdp.ufrag.equals(link.remoteUfrag))) {
                    gatherCandidate(text.mids.isEmpty() ? "" : text.mids.get(0));
                } else {
                    syncRemoteStreams();
                    announceChannels();
                }
                maybeConnect();
            }
        });
    }

    public void setRemoteDescription(final SdpObserver observer, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                SdpText text = parseFor(observer, sdp, false);
                if (text == null) {
                    return;
                }
                if (mRemoteSdp != null && !mRemoteSdp.ufrag.equals(text.ufrag)) {
                    // Another peer connection answers now; the candidates given so far were its
                    // predecessor's.
                    mRemoteCandidates.clear();
                }
                mRemoteSdp = text;
                observer.onSetSuccess();
                syncRemoteStreams();
                maybeConnect();
            }
        });
    }

    /** Takes host candidates on 127.0.0.1 only; false for anything else. */
    public boolean addIceCandidate(IceCandidate candidate) {
        final RemoteCandidate remote = parseCandidate(candidate != null ? candidate.sdp : null);
        // Candidates are queued and accepted even before any remote description is set, whereas
        // the native PeerConnection refuses an ICE candidate that arrives without a remote session
        // description and returns false.
        if (remote == null || mClosed) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                mRemoteCandidates.add(remote);
                maybeConnect();
            }
        });
        return true;
    }

    public boolean addStream(MediaStream stream) {
        if (mClosed) {
            return false;
        }
        mLocalStreams.add(stream);
        mObserver.onRenegotiationNeeded();
        return true;
    }

    /**
     * The Init argument is ignored in this stub: no ordering, retransmission limit, negotiated
     * flag or preset id takes effect, and the id comes from announceChannels once a link exists.
     * libjingle passes these settings to the native data channel.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        if (mClosed) {
            return null;
        }
        DataChannel channel = new DataChannel(this, label, true);
        mChannels.add(channel);
        boolean first;
        synchronized (this) {
            first = !mHadDataChannel;
            mHadDataChannel = true;
        }
        if (first) {
            mObserver.onRenegotiationNeeded();
        }
        post(new Runnable() {
            @Override
            public void run() {
                announceChannels();
            }
        });
        return channel;
    }

    /** Ends the link: the other side's channels go CLOSED and its ICE state DISCONNECTED. */
    public void close() {
        synchronized (this) {
            if (mClosed) {
                return;
            }
            mClosed = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                LoopbackLink link = mLink;
                mLink = null;
                if (link != null) {
                    try {
                        link.send(LoopbackLink.BYE, 0, null, false, null);
                    } catch (IOException ignored) {
                    }
                    link.close();
                }
                if (mServer != null) {
                    try {
                        mServer.close();
                    } catch (IOException ignored) {
                    }
                }
                for (DataChannel channel : mChannels) {
                    channel.changeState(DataChannel.State.CLOSED);
                }
                mChannelsById.clear();
                changeSignalingState(SignalingState.CLOSED);
                changeIceState(IceConnectionState.CLOSED);
            }
        });
    }

    /**
     * Local streams given to addStream are left as they are; libjingle's dispose also removes each
     * local stream from the native connection, disposes it and clears its list before freeing the
     * native objects.
     */
    public void dispose() {
        close();
        mSignaling.shutdown();
    }

    boolean sendData(DataChannel channel, byte[] bytes, boolean binary) {
        LoopbackLink link = mLink;
        int id = channel.id;
        if (link == null || id < 0) {
            return false;
        }
        try {
            link.send(LoopbackLink.DATA, id, null, binary, bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    void closeChannel(final DataChannel channel) {
        post(new Runnable() {
            @Override
            public void run() {
                LoopbackLink link = mLink;
                if (channel.id >= 0 && mChannelsById.remove(channel.id) != null && link != null) {
                    try {
                        link.send(LoopbackLink.CLOSE, channel.id, null, false, null);
                    } catch (IOException ignored) {
                    }
                }
                channel.notifyState();
            }
        });
    }

    private void post(final Runnable task) {
        try {
            mSignaling.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (RejectedExecutionException ignored) {
            // Disposed: nothing is called back any more.
        }
    }

    /** Checks a description and moves the signaling state; null (after onSetFailure) if it can't. */
    private SdpText parseFor(SdpObserver observer, SessionDescription sdp, boolean local) {
        if (mClosed) {
            observer.onSetFailure("Set" + (local ? "Local" : "Remote") + "Description called when PeerConnection is closed.");
            return null;
        }
        SdpText text;
        try {
            text = SdpText.parse(sdp != null ? sdp.description : null);
        } catch (IllegalArgumentException e) {
            observer.onSetFailure(e.getMessage());
            return null;
        }
        if (local && !mUfrag.equals(text.ufrag)) {
            observer.onSetFailure("SetLocalDescription failed: the description was not created by this PeerConnection.");
            return null;
        }
        SignalingState next = nextSignalingState(sdp.type, local);
        if (next == null) {
            observer.onSetFailure("Called in wrong state: " + mSignalingState);
            return null;
        }
        changeSignalingState(next);
        return text;
    }

    private SignalingState nextSignalingState(SessionDescription.Type type, boolean local) {
        SignalingState s = mSignalingState;
        switch (type) {
            case OFFER:
                if (local && (s == SignalingState.STABLE || s == SignalingState.HAVE_LOCAL_OFFER)) {
                    return SignalingState.HAVE_LOCAL_OFFER;
                }
                if (!local && (s == SignalingState.STABLE || s == SignalingState.HAVE_REMOTE_OFFER)) {
                    return SignalingState.HAVE_REMOTE_OFFER;
                }
                return null;
            case PRANSWER:
                if (local && (s == SignalingState.HAVE_REMOTE_OFFER || s == SignalingState.HAVE_LOCAL_PRANSWER)) {
                    return SignalingState.HAVE_LOCAL_PRANSWER;
                }
                if (!local && (s == SignalingState.HAVE_LOCAL_OFFER || s == SignalingState.HAVE_REMOTE_PRANSWER)) {
                    return SignalingState.HAVE_REMOTE_PRANSWER;
                }
                return null;
            default:
                if (local && (s == SignalingState.HAVE_REMOTE_OFFER || s == SignalingState.HAVE_LOCAL_PRANSWER)) {
                    return SignalingState.STABLE;
                }
                if (!local && (s == SignalingState.HAVE_LOCAL_OFFER || s == SignalingState.HAVE_REMOTE_PRANSWER)) {
                    return SignalingState.STABLE;
                }
                return null;
        }
    }

    private void changeSignalingState(SignalingState state) {
        if (mSignalingState != state) {
            mSignalingState = state;
            mObserver.onSignalingChange(state);
        }
    }

    private void changeIceState(IceConnectionState state) {
        if (mIceState != state) {
            mIceState = state;
            mObserver.onIceConnectionChange(state);
        }
    }

    /**
     * An offer has a section per local media kind (or per kind the constraints ask to receive),
     * one for data channels, and keeps the sections negotiated before; an answer has the offer's.
     */
    private String buildSdp(boolean offer, MediaConstraints constraints) {
        List<String> kinds = new ArrayList<String>();
        if (mRemoteSdp != null) {
            kinds.addAll(mRemoteSdp.kinds);
        }
        if (offer) {
            // Only these two constraint keys are read here; any other offer constraint, such as an
            // ICE restart, has no effect on the description built.
            boolean audio = constraints != null && constraints.isTrue("OfferToReceiveAudio");
            boolean video = constraints != null && constraints.isTrue("OfferToReceiveVideo");
            for (MediaStream stream : mLocalStreams) {
                audio |= !stream.audioTracks.isEmpty();
                video |= !stream.videoTracks.isEmpty();
            }
            addKind(kinds, SdpText.AUDIO, audio);
            addKind(kinds, SdpText.VIDEO, video);
            addKind(kinds, SdpText.APPLICATION, !mChannels.isEmpty());
        }
        Set<String> labels = new LinkedHashSet<String>();
        for (DataChannel channel : mChannels) {
            if (channel.state() != DataChannel.State.CLOSED) {
                labels.add(channel.label());
            }
        }
        return SdpText.build(mSessionId, ++mSdpVersion, mUfrag, mPwd, kinds, mLocalStreams, labels, offer);
    }

    private static void addKind(List<String> kinds, String kind, boolean wanted) {
        if (wanted && !kinds.contains(kind)) {
            kinds.add(kind);
        }
    }

    private void gatherCandidate(String sdpMid) {
        if (mServer == null) {
            try {
                mServer = new ServerSocket(0, 8, LoopbackLink.loopback());
            } catch (IOException e) {
                changeIceState(IceConnectionState.FAILED);
                return;
            }
            startAccepting(mServer);
        }
        mObserver.onIceGatheringChange(IceGatheringState.GATHERING);
        mObserver.onIceCandidate(new IceCandidate(sdpMid, 0, "candidate:" + (mUfrag.hashCode() & 0x7fffffff)
                + " 1 tcp 2122260223 " + LOOPBACK + " " + mServer.getLocalPort()
                + " typ host tcptype passive generation 0 ufrag " + mUfrag));
        mObserver.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    private void startAccepting(final ServerSocket server) {
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        final LoopbackLink link = LoopbackLink.accept(socket);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onIncoming(link);
                            }
                        });
                    } catch (IOException ignored) {
                        // A closed server ends the loop; a bad handshake drops that socket only.
                    }
                }
            }
        }, "webrtc-accept-" + server.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void onIncoming(LoopbackLink link) {
        if (mClosed || !mUfrag.equals(link.helloTarget) || mRemoteSdp == null || !mRemoteSdp.ufrag.equals(link.remoteUfrag)) {
            link.close();
            return;
        }
        try {
            link.send(LoopbackLink.HELLO_ACK, 0, null, false, null);
        } catch (IOException e) {
            link.close();
            return;
        }
        LoopbackLink old = mLink;
        if (old != null) {
            dropLink(old, false);
        }
        linkUp(link, false);
    }

    /** The side whose local description is an offer connects to the latest fitting candidate. */
    private void maybeConnect() {
        if (mClosed || mLink != null || mConnecting || mLocalDescription == null
                || mLocalDescription.type != SessionDescription.Type.OFFER) {
            return;
        }
        RemoteCandidate candidate = null;
        for (RemoteCandidate c : mRemoteCandidates) {
            if (c.ufrag == null || mRemoteSdp == null || c.ufrag.equals(mRemoteSdp.ufrag)) {
                candidate = c;
            }
        }
        final String remoteUfrag = mRemoteSdp != null ? mRemoteSdp.ufrag : candidate != null ? candidate.ufrag : null;
        if (candidate == null || remoteUfrag == null) {
            return;
        }
        mConnecting = true;
        changeIceState(IceConnectionState.CHECKING);
        final int port = candidate.port;
        Thread connector = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final LoopbackLink link = LoopbackLink.connect(port, mUfrag, remoteUfrag);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mConnecting = false;
                            if (mClosed || mLink != null) {
                                link.close();
                                return;
                            }
                            linkUp(link, true);
                        }
                    });
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mConnecting = false;
                            if (!mClosed && mLink == null) {
                                changeIceState(IceConnectionState.FAILED);
                            }
                        }
                    });
                }
            }
        }, "webrtc-connect-" + port);
        connector.setDaemon(true);
        connector.start();
    }

    private void linkUp(final LoopbackLink link, boolean connecting) {
        mLink = link;
        // Channel ids of the two sides never meet: the connecting side's are even.
        mNextChannelId = connecting ? 0 : 1;
        changeIceState(IceConnectionState.CHECKING);
        link.start(new LoopbackLink.Listener() {
            @Override
            public void onFrame(final LoopbackLink from, final LoopbackLink.Frame frame) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onFrameReceived(from, frame);
                    }
                });
            }

            @Override
            public void onLost(final LoopbackLink from) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dropLink(from, true);
                    }
                });
            }
        });
        syncRemoteStreams();
        changeIceState(IceConnectionState.CONNECTED);
        announceChannels();
    }

    private void dropLink(LoopbackLink link, boolean notify) {
        link.close();
        if (link != mLink) {
            return;
        }
        mLink = null;
        mRemoteStreams.clear();
        if (notify && !mClosed) {
            changeIceState(IceConnectionState.DISCONNECTED);
        }
        List<DataChannel> channels = new ArrayList<DataChannel>(mChannelsById.values());
        mChannelsById.clear();
        for (DataChannel channel : channels) {
            channel.changeState(DataChannel.State.CLOSED);
        }
    }

    private void onFrameReceived(LoopbackLink link, LoopbackLink.Frame frame) {
        if (link != mLink || mClosed) {
            return;
        }
        DataChannel channel = mChannelsById.get(frame.id);
        switch (frame.type) {
            case LoopbackLink.OPEN:
                channel = new DataChannel(this, frame.text, false);
                channel.id = frame.id;
                mChannels.add(channel);
                mChannelsById.put(frame.id, channel);
                mObserver.onDataChannel(channel);
                channel.changeState(DataChannel.State.OPEN);
                try {
                    link.send(LoopbackLink.OPEN_ACK, frame.id, null, false, null);
                } catch (IOException ignored) {
                }
                break;
            case LoopbackLink.OPEN_ACK:
                if (channel != null) {
                    channel.changeState(DataChannel.State.OPEN);
                }
                break;
            case LoopbackLink.DATA:
                if (channel != null && channel.state() == DataChannel.State.OPEN) {
                    channel.deliver(frame.data, frame.binary);
                }
                break;
            case LoopbackLink.CLOSE:
                if (channel != null) {
                    mChannelsById.remove(frame.id);
                    channel.changeState(DataChannel.State.CLOSED);
                }
                break;
            case LoopbackLink.BYE:
                dropLink(link, true);
                break;
            default:
                break;
        }
    }

    /** Local channels not yet on the link are offered to the other side, which answers OPEN_ACK. */
    private void announceChannels() {
        LoopbackLink link = mLink;
        if (link == null || mClosed) {
            return;
        }
        for (DataChannel channel : mChannels) {
            if (channel.local && channel.id < 0 && channel.state() == DataChannel.State.CONNECTING) {
                channel.id = mNextChannelId;
                mNextChannelId += 2;
                mChannelsById.put(channel.id, channel);
                try {
                    link.send(LoopbackLink.OPEN, channel.id, channel.label(), false, null);
                } catch (IOException ignored) {
                    // The reader sees the link end and closes the channel.
                }
            }
        }
    }

    /** While linked, the other side's streams are the ones its description names. */
    private void syncRemoteStreams() {
        if (mLink == null || mRemoteSdp == null) {
            return;
        }
        Set<String> ids = mRemoteSdp.streamIds();
        for (String id : ids) {
            if (!mRemoteStreams.containsKey(id)) {
                MediaStream stream = new MediaStream(id);
                if (mRemoteSdp.audioTracks.containsKey(id)) {
                    for (String track : mRemoteSdp.audioTracks.get(id)) {
                        stream.addTrack(new AudioTrack(track));
                    }
                }
                if (mRemoteSdp.videoTracks.containsKey(id)) {
                    for (String track : mRemoteSdp.videoTracks.get(id)) {
                        stream.addTrack(new VideoTrack(track));
                    }
                }
                mRemoteStreams.put(id, stream);
                mObserver.onAddStream(stream);
            }
        }
        for (Iterator<Map.Entry<String, MediaStream>> it = mRemoteStreams.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, MediaStream> entry = it.next();
            if (!ids.contains(entry.getKey())) {
                it.remove();
                mObserver.onRemoveStream(entry.getValue());
            }
        }
    }

    /** "candidate:<f> <component> <transport> <priority> <address> <port> typ host ... [ufrag <u>]" */
    private static RemoteCandidate parseCandidate(String sdp) {
        if (sdp == null) {
            return null;
        }
        String[] tokens = sdp.trim().split("\\s+");
        if (tokens.length < 8 || !tokens[0].startsWith("candidate:") || !LOOPBACK.equals(tokens[4])
                || !"typ".equals(tokens[6]) || !"host".equals(tokens[7])) {
            return null;
        }
        int port;
        try {
            port = Integer.parseInt(tokens[5]);
        } catch (NumberFormatException e) {
            return null;
        }
        String ufrag = null;
        for (int i = 8; i + 1 < tokens.length; i++) {
            if ("ufrag".equals(tokens[i])) {
                ufrag = tokens[i + 1];
            }
        }
        return port > 0 && port < 65536 ? new RemoteCandidate(port, ufrag) : null;
    }

    private static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
