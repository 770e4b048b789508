/*
 * Callback for changes in a peer session's ICE connection state.
 */
package sk.nornero.callme.sessions.listeners;

import org.webrtc.PeerConnection;

public interface PeerSessionListener {

    void onConnectionChanged(PeerConnection.IceConnectionState iceConnectionState);
}
