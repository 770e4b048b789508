/*
 * Runs one WebRTC connection on behalf of a Peer. The constructor starts a daemon thread that
 * polls the Peer's event list every 5 ms and hands each new "data" event to onData(). onData()
 * answers an OFFER of its own type by setting the remote description, creating an answer, setting
 * it locally and sending it. It applies ANSWER and CANDIDATE messages only when their connectionId
 * matches the current one. The observer callbacks send local candidates through emit() and update
 * ice, remoteStream and the chat channel. These volatile fields are written by the reader thread
 * and by the WebRTC callbacks, and close() stops both.
 */
package sk.nornero.callme;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The WebRTC side of a {@link Peer}: a PeerConnection of the org.webrtc stand-in speaking the app's
 * OFFER, ANSWER and CANDIDATE messages, sent as `message` and received as `data`. It answers the
 * offers of its type ("data" for chat, "media" for calls) that reach the Peer after it was made,
 * or makes its own with offer(). A "media" side sends an audio stream. Chat goes over the "chat"
 * channel as the app's {timestamp, message} JSON. The app applies candidates on a 200 ms retry of
 * its main looper, so a test must move that looper's clock while connecting.
 */
public class PeerRtc implements PeerConnection.Observer {

    private final Peer mPeer;
    private final String mType;
    /**
     * Each PeerRtc has one factory, disposed in close().
     */
    private final PeerConnectionFactory mFactory = new PeerConnectionFactory();
    /**
     * Empty for "data"; for "media" the constructor adds the two receive keys. The same object is
     * used to create the connection, the offer or answer, and the audio source.
     */
    private final MediaConstraints mConstraints = new MediaConstraints();
    private volatile boolean mClosed;
    private volatile PeerConnection mPc;
    private volatile DataChannel mChannel;
    /**
     * Set by offer() or taken from an incoming OFFER; ANSWER and CANDIDATE messages with any other
     * id are ignored.
     */
    private volatile String mConnectionId;
    /**
     * The peer id that outgoing messages are addressed to.
     */
    private volatile String mDst;
    private volatile String mRoomId;
    /** Chat messages received on the channel. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /**
     * Written by onIceConnectionChange and checked by onData when a new offer arrives.
     */
    public volatile PeerConnection.IceConnectionState ice = PeerConnection.IceConnectionState.NEW;
    /** The app's stream, once its description names one. */
    public volatile MediaStream remoteStream;

    public PeerRtc(Peer peer, String type) {
        mPeer = peer;
        mType = type;
        if ("media".equals(type)) {
            mConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            mConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        }
        // Starting at the current size skips events recorded before this object was made, such as
        // an earlier offer.
        final int from = peer.events.size();
        Thread reader = new Thread(() -> read(from), "peer-rtc-" + peer.username);
        // As a daemon, a reader left running does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Offers to the app's peer id for that room, as the app's initiating flows do. */
    public void offer(String appPeerId, String roomId) {
        mDst = appPeerId;
        mRoomId = roomId;
        // Each offer() call takes a new id built from System.nanoTime() in hex.
        mConnectionId = "dc_" + Long.toHexString(System.nanoTime());
        PeerConnection pc = pc();
        if ("data".equals(mType)) {
            // The channel is created before createOffer so that the offer's SDP includes it; a
            // "media" side gets its audio stream in pc() instead.
            channel(pc.createDataChannel("chat", new DataChannel.Init()));
        }
        pc.createOffer(new Sdp() {
            @Override
            public void onCreateSuccess(SessionDescription offer) {
                // The offer is sent only after it is set locally; a failure is only printed by Sdp
                // and nothing is sent.
                pc.setLocalDescription(new Sdp() {
                    @Override
                    public void onSetSuccess() {
                        sendDescription(offer);
                    }
                }, offer);
            }
        }, mConstraints);
    }

    public boolean open() {
        DataChannel channel = mChannel;
        // Stays false until a channel exists: created here by offer(), or arriving through
        // onDataChannel on the answering side.
        return channel != null && channel.state() == DataChannel.State.OPEN;
    }

    /** Sends a chat message as the app's ChatSession does; returns its timestamp. */
    public long send(String message) {
        // The returned timestamp lets a test find this message on the app's side.
        long timestamp = System.currentTimeMillis();
        try {
            sendRaw(new JSONObject().put("timestamp", timestamp).put("message", message).toString());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return timestamp;
    }

    /** Sends text on the channel as it is. */
    public void sendRaw(String text) {
        // Needs a channel already, from offer() or onDataChannel. binary=false sends the bytes as
        // a text message, and a refused send fails the test.
        if (!mChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), false)))
            throw new AssertionError("not sent");
    }

    public void close() {
        // Set first so the reader loop stops at its next check.
        mClosed = true;
        if (mPc != null)
            mPc.dispose();
        mFactory.dispose();
    }

    private PeerConnection pc() {
        // Created lazily, once per connection; onData sets mPc back to null to get a fresh one
        // after a failure.
        if (mPc == null) {
            mPc = mFactory.createPeerConnection(new ArrayList<PeerConnection.IceServer>(), mConstraints, this);
            if ("media".equals(mType)) {
                // A "media" side adds one local stream with one audio track, so the app receives a
                // stream.
                MediaStream stream = mFactory.createLocalMediaStream("PEER");
                stream.addTrack(mFactory.createAudioTrack("PEERa0", mFactory.createAudioSource(mConstraints)));
                mPc.addStream(stream);
            }
        }
        return mPc;
    }

    /**
     * next only grows, and the copy-on-write list lets this thread read while the socket thread
     * appends. An error in one event is printed and the loop goes on; an interrupt ends the
     * thread.
     */
    private void read(int next) {
        while (!mClosed) {
            while (next < mPeer.events.size()) {
                String event = mPeer.events.get(next++);
                if (event.startsWith("data ")) {
                    try {
                        // substring(5) removes the "data " prefix of the record.
                        onData(new JSONObject(event.substring(5)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void onData(JSONObject message) throws Exception {
        JSONObject payload = message.getJSONObject("payload");
        String type = message.getString("type");
        // An offer of the other type is ignored; a "media" side, for example, does not answer a
        // "data" offer.
        if ("OFFER".equals(type) && mType.equals(payload.getString("type"))) {
            mDst = message.getString("src");
            mRoomId = payload.getJSONObject("metadata").getString("roomId");
            mConnectionId = payload.getString("connectionId");
            // compareTo uses the enum's declaration order, so FAILED and every state declared
            // after it count as ended. A connection in an earlier state is reused for the new
            // offer.
            if (mPc != null && ice.compareTo(PeerConnection.IceConnectionState.FAILED) >= 0) {
                // The app offers again after the last connection ended: answer with a new one.
                mPc.dispose();
                mPc = null;
                // Cleared so that open() reports false until the new connection's channel arrives.
                mChannel = null;
                ice = PeerConnection.IceConnectionState.NEW;
            }
            final PeerConnection pc = pc();
            // Each step runs in the previous step's success callback, so the answer is sent only
            // after both descriptions are set.
            pc.setRemoteDescription(new Sdp() {
                @Override
                public void onSetSuccess() {
                    pc.createAnswer(new Sdp() {
                        @Override
                        public void onCreateSuccess(SessionDescription answer) {
                            pc.setLocalDescription(new Sdp() {
                                @Override
                                public void onSetSuccess() {
                                    sendDescription(answer);
                                }
                            }, answer);
                        }
                    }, mConstraints);
                }
            }, description(SessionDescription.Type.OFFER, payload));
        } else if (payload.getString("connectionId").equals(mConnectionId)) {
            if ("ANSWER".equals(type)) {
                mPc.setRemoteDescription(new Sdp(), description(SessionDescription.Type.ANSWER, payload));
            } else if ("CANDIDATE".equals(type)) {
                JSONObject c = payload.getJSONObject("candidate");
                // The JSON fields are read in the constructor's order: mid, line index, candidate
                // text.
                mPc.addIceCandidate(new IceCandidate(c.getString("sdpMid"), c.getInt("sdpMLineIndex"), c.getString("candidate")));
            }
        }
    }

    private static SessionDescription description(SessionDescription.Type type, JSONObject payload) throws Exception {
        // The payload holds "sdp" as an object with its own "sdp" text, the same shape that
        // sendDescription writes.
        return new SessionDescription(type, payload.getJSONObject("sdp").getString("sdp"));
    }

    /** Emits an OFFER, ANSWER or CANDIDATE message with this side's connection id. */
    private void emit(String type, String key, JSONObject value) {
        try {
            JSONObject payload = new JSONObject().put("browser", "Android").put("connectionId", mConnectionId)
                    .put("type", mType).put(key, value);
            if ("OFFER".equals(type)) {
                // Only an OFFER carries metadata; onData reads metadata.roomId from offers it
                // receives.
                payload.put("label", "chat").put("reliable", false).put("serialization", "none").put("metadata",
                        new JSONObject().put("roomId", mRoomId).put("userId", mPeer.userId).put("peerId", mPeer.peerId));
            }
            // Sent as the socket "message" event; the reply comes back as a "data" event with the
            // same type, src and payload fields.
            mPeer.emit("message", new JSONObject().put("type", type).put("dst", mDst).put("src", mPeer.peerId)
                    .put("payload", payload).toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void sendDescription(SessionDescription description) {
        try {
            // For an offer, the message type is "OFFER" and the type inside the sdp object is
            // "offer".
            emit(description.type.name(), "sdp", new JSONObject()
                    .put("type", description.type.name().toLowerCase()).put("sdp", description.description));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void channel(DataChannel channel) {
        // Used by both the offering path (own channel) and the answering path (onDataChannel).
        mChannel = channel;
        channel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long previousAmount) {
            }

            @Override
            public void onStateChange() {
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                try {
                    // Each message is decoded as UTF-8 JSON; text that is not JSON is printed and
                    // not added.
                    received.add(new JSONObject(StandardCharsets.UTF_8.decode(buffer.data).toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onIceCandidate(IceCandidate c) {
        try {
            // Each local candidate is sent at once, using the current mConnectionId and mDst.
            emit("CANDIDATE", "candidate", new JSONObject().put("sdpMLineIndex", c.sdpMLineIndex)
                    .put("sdpMid", c.sdpMid).put("candidate", c.sdp));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void onDataChannel(DataChannel channel) {
        // Channels with other labels are ignored, so open() and received see only "chat".
        if ("chat".equals(channel.label()))
            channel(channel);
    }

    @Override
    public void onAddStream(MediaStream stream) {
        remoteStream = stream;
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        remoteStream = null;
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        ice = state;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
    }

    /** Offers are made by offer(), not on renegotiation. */
    @Override
    public void onRenegotiationNeeded() {
    }

    /** SdpObserver whose failures fail the test's wait. */
    private static class Sdp implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription description) {
        }

        @Override
        public void onSetSuccess() {
        }

        /**
         * Only printed; the next step in the chain never runs, so a test waiting on the result
         * times out.
         */
        @Override
        public void onCreateFailure(String error) {
            System.err.println("PeerRtc: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            System.err.println("PeerRtc: " + error);
        }
    }
}
