/*
 * Carries text chat with one peer over a data channel labelled "chat". Outgoing Chat objects are
 * turned into strings and sent as byte buffers. Incoming buffers are parsed back into Chat, marked
 * as incoming for this user and room, and passed to a silent flow. The ChatSessionFlow is told
 * when the channel opens and about renegotiation until close drops it, and a closed channel closes
 * the session.
 */
package sk.nornero.callme.sessions.impl;

import android.support.annotation.NonNull;

import org.webrtc.DataChannel;

import sk.nornero.callme.flows.ChatSessionFlow;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.sessions.DataChannelSession;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;

public class ChatSession extends DataChannelSession {

    private ChatSessionFlow mChatSessionFlow;

    public ChatSession(@NonNull String userId, @NonNull String peerId, @NonNull String roomId, @NonNull String connectionId, @NonNull ChatSessionFlow chatSessionFlow) {
        super(userId, peerId, roomId, connectionId);
        mChatSessionFlow = chatSessionFlow;
        setSdpObserver(mChatSessionFlow);
    }

    @Override
    protected String getLabel() {
        return "chat";
    }

    @Override
    public void close() {
        mChatSessionFlow = null;
        super.close();
    }

    @Override
    protected void onDataChannelStateChanged(DataChannel.State dataChannelState) {
        super.onDataChannelStateChanged(dataChannelState);
        // OPEN notifies the flow, and CLOSED closes this session, which also drops the flow; other
        // states only reach the superclass.
        if (dataChannelState == DataChannel.State.OPEN) {
            if (mChatSessionFlow != null) {
                mChatSessionFlow.onDataChannelOpened();
            }
        } else if (dataChannelState == DataChannel.State.CLOSED) {
            close();
        }
    }

    @Override
    public void onRenegotiationNeeded() {
        if (mChatSessionFlow != null) {
            mChatSessionFlow.onRenegotiationNeeded();
        }
        super.onRenegotiationNeeded();
    }

    public boolean sendMessage(@NonNull Chat chat) {
        Log.p(this, "sendMessage");
        // Returns false without sending while the session is not active; otherwise returns the
        // data channel's own send result.
        if (isActive()) {
            String toSend = Strings.toString(chat);
            Log.p(this, "isOpen: " + mDataChannel + "  sending: " + toSend);
            return mDataChannel.send(Strings.s2bb(toSend));
        }
        return false;
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        // Any failure while decoding, parsing or marking the message is logged and the message is
        // dropped.
        try {
            String receivedMessage = Strings.bb2s(buffer);
            Log.p(this, "onMessage, receivedMessage: " + receivedMessage);
            Chat chat = Strings.create(receivedMessage, Chat.class);
            chat.setIncomingState(userId(), roomId());
            FlowManager.get().factory().createSilentFlow(chat).onStart();
        } catch (Exception e) {
            Log.p(this, "onMessage bad parsing");
            Log.p(e);
        }
    }
}
