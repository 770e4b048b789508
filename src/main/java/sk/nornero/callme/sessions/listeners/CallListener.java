/*
 * Receives a call session's local stream, its remote stream and removal of the remote stream, on
 * top of ICE state changes.
 */
package sk.nornero.callme.sessions.listeners;

import android.support.annotation.NonNull;

import org.webrtc.MediaStream;

public interface CallListener extends PeerSessionListener {

    void onLocalStream(@NonNull MediaStream mediaStream);

    void onRemoteStream(@NonNull MediaStream mediaStream);

    void onRemoveRemoteStream();
}
