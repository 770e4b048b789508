/*
 * Part of the stand-in for libjingle's org.webrtc (io.pristine:libjingle), whose native library is
 * built for Android only and cannot load on the JVM this project runs on. Not a libjingle class:
 * the TCP link over 127.0.0.1 that carries one PeerConnection's data channels to the other's.
 * Each frame is a type byte, a channel id, a text, a binary flag and a length-prefixed payload.
 */
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

final class LoopbackLink {

    static final byte HELLO = 'H';
    static final byte HELLO_ACK = 'A';
    static final byte OPEN = 'O';
    static final byte OPEN_ACK = 'K';
    static final byte DATA = 'D';
    static final byte CLOSE = 'C';
    static final byte BYE = 'B';

    private static final int HANDSHAKE_TIMEOUT_MS = 5000;

    interface Listener {
        void onFrame(LoopbackLink link, Frame frame);

        void onLost(LoopbackLink link);
    }

    static final class Frame {
        final byte type;
        final int id;
        final String text;
        final boolean binary;
        final byte[] data;

        Frame(byte type, int id, String text, boolean binary, byte[] data) {
            this.type = type;
            this.id = id;
            this.text = text;
            this.binary = binary;
            this.data = data;
        }
    }

    static InetAddress loopback() throws IOException {
        return InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
    }

    /** Connects to the other side's candidate and waits until it takes this side's HELLO. */
    static LoopbackLink connect(int port, String localUfrag, String remoteUfrag) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(loopback(), port), HANDSHAKE_TIMEOUT_MS);
            LoopbackLink link = new LoopbackLink(socket);
            link.send(HELLO, 0, localUfrag + " " + remoteUfrag, false, null);
            socket.setSoTimeout(HANDSHAKE_TIMEOUT_MS);
            if (link.read().type != HELLO_ACK) {
                throw new IOException("refused");
            }
            socket.setSoTimeout(0);
            link.remoteUfrag = remoteUfrag;
            return link;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /** Reads the HELLO of a connection taken on this side's port. */
    static LoopbackLink accept(Socket socket) throws IOException {
        try {
            LoopbackLink link = new LoopbackLink(socket);
            socket.setSoTimeout(HANDSHAKE_TIMEOUT_MS);
            Frame hello = link.read();
            String[] ufrags = hello.text.split(" ");
            if (hello.type != HELLO || ufrags.length != 2) {
                throw new IOException("no HELLO");
            }
            socket.setSoTimeout(0);
            link.remoteUfrag = ufrags[0];
            link.helloTarget = ufrags[1];
            return link;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    private final Socket mSocket;
    private final DataInputStream mIn;
    private final DataOutputStream mOut;
    /** The ICE ufrag of the PeerConnection at the other end. */
    String remoteUfrag;
    /** The ufrag the connecting side expects this side to have. */
    String helloTarget;

    private LoopbackLink(Socket socket) throws IOException {
        mSocket = socket;
        mSocket.setTcpNoDelay(true);
        mIn = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        mOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    synchronized void send(byte type, int id, String text, boolean binary, byte[] data) throws IOException {
        mOut.writeByte(type);
        mOut.writeInt(id);
        mOut.writeUTF(text != null ? text : "");
        mOut.writeBoolean(binary);
        mOut.writeInt(data != null ? data.length : 0);
        if (data != null) {
            mOut.write(data);
        }
        mOut.flush();
    }

    private Frame read() throws IOException {
        byte type = mIn.readByte();
        int id = mIn.readInt();
        String text = mIn.readUTF();
        boolean binary = mIn.readBoolean();
        byte[] data = new byte[mIn.readInt()];
        mIn.readFully(data);
        return new Frame(type, id, text, binary, data);
    }

    /** Reads frames on a daemon thread until the link ends. */
    void start(final Listener listener) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        listener.onFrame(LoopbackLink.this, read());
                    }
                } catch (IOException e) {
                    close();
                    listener.onLost(LoopbackLink.this);
                }
            }
        }, "webrtc-link-" + mSocket.getLocalPort());
        reader.setDaemon(true);
        reader.start();
    }

    void close() {
        try {
            mSocket.close();
        } catch (IOException ignored) {
        }
    }
}
