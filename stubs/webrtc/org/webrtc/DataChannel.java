/*
 * Stand-in for libjingle's org.webrtc (io.pristine:libjingle): the real classes load the native
 * jingle_peerconnection_so library, which is built for Android only and cannot load on the JVM
 * this project runs on. Only the members the app uses are here.
 * A channel goes OPEN once its PeerConnection's loopback link is up and the other side has taken
 * it; send() hands the bytes to the channel of the same label on the other side.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final PeerConnection mPeerConnection;
    private final String mLabel;
    /** Made by this side (announced to the other side) rather than announced by the other side. */
    final boolean local;
    /** Link-level id, given once the channel is announced on a link; -1 before. */
    volatile int id = -1;
    private volatile State mState = State.CONNECTING;
    private volatile Observer mObserver;

    DataChannel(PeerConnection peerConnection, String label, boolean local) {
        mPeerConnection = peerConnection;
        mLabel = label;
        this.local = local;
    }

    public void registerObserver(Observer observer) {
        mObserver = observer;
    }

    public void unregisterObserver() {
        mObserver = null;
    }

    public String label() {
        return mLabel;
    }

    public State state() {
        return mState;
    }

    /** Takes the buffer's remaining bytes; false unless the channel is OPEN and the bytes went out. */
    public boolean send(Buffer buffer) {
        if (mState != State.OPEN) {
            return false;
        }
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.get(bytes);
        return mPeerConnection.sendData(this, bytes, buffer.binary);
    }

    public void close() {
        if (setState(State.CLOSED)) {
            mPeerConnection.closeChannel(this);
        }
    }

    public void dispose() {
        mObserver = null;
        close();
    }

    /** Runs on the PeerConnection's signaling thread. */
    void changeState(State state) {
        if (setState(state)) {
            notifyState();
        }
    }

    void notifyState() {
        Observer observer = mObserver;
        if (observer != null) {
            observer.onStateChange();
        }
    }

    void deliver(byte[] bytes, boolean binary) {
        Observer observer = mObserver;
        if (observer != null) {
            observer.onMessage(new Buffer(ByteBuffer.wrap(bytes), binary));
        }
    }

    private synchronized boolean setState(State state) {
        if (mState == state || mState == State.CLOSED) {
            return false;
        }
        mState = state;
        return true;
    }
}
