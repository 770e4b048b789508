/*
 * Opens a data channel labelled "file" through DataChannelSession with the same constructor
 * arguments; received buffers are discarded because onMessage does nothing.
 */
package sk.nornero.callme.sessions.impl;

import android.support.annotation.NonNull;

import org.webrtc.DataChannel;

import sk.nornero.callme.sessions.DataChannelSession;

public class FileSession extends DataChannelSession {

    public FileSession(@NonNull String userId, @NonNull String peerId, @NonNull String roomId, @NonNull String connectionId) {
        super(userId, peerId, roomId, connectionId);
    }

    @Override
    protected String getLabel() {
        return "file";
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
    }
}
