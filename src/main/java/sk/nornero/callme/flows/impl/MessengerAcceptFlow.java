/*
 * Answering side of a data-channel chat set up after a peer's messenger init. onStart emits the
 * accept unless a session for this user is already active. The matching offer creates or updates a
 * ChatSession and sets its remote description. onSetSuccess then creates an answer, which
 * onCreateAnswer sends as a MESSAGE event. The flow ends when the data channel opens or the
 * session fails, and mState goes CREATED, MESSENGER_ACCEPT, OFFER, ANSWER, with each step checking
 * it.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.webrtc.SessionDescription;

import sk.nornero.callme.flows.ChatSessionFlow;
import sk.nornero.callme.services.models.sys.MessengerAccept;
import sk.nornero.callme.services.models.sys.MessengerInit;
import sk.nornero.callme.services.models.webrtc.Answer;
import sk.nornero.callme.services.models.webrtc.BaseWebRTCModel;
import sk.nornero.callme.services.models.webrtc.Offer;
import sk.nornero.callme.services.models.webrtc.Payload;
import sk.nornero.callme.services.models.webrtc.Sdp;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.sessions.impl.ChatSession;

public class MessengerAcceptFlow extends ChatSessionFlow {

  private final MessengerInit mMessengerInit;

  public MessengerAcceptFlow(@NonNull MessengerInit messengerInit) {
    super(messengerInit.userId);
    mMessengerInit = messengerInit;
  }

  @Override
  public void onStart() {
    super.onStart();
    // An active session needs no negotiation, so the flow is destroyed at once. The state moves to
    // MESSENGER_ACCEPT only if the emit reports success.
    if (!isSessionActive()) {
      if (mState == State.CREATED &&
          SocketManager.get().emit(Events.MESSENGER_ACCEPT, new MessengerAccept(mMessengerInit))) {
        mState = State.MESSENGER_ACCEPT;
      }
    } else {
      onDestroy();
    }
  }

  public void onEventMainThread(Offer offer) {
    // Only data-type offers for the room named in the init are handled; offers for other rooms or
    // other types are ignored.
    if (Payload.TYPE_DATA.equalsIgnoreCase(offer.payload.type) && (mMessengerInit.roomId.equals(offer.payload.metadata.roomId))) {
      if (session() == null) {
        setSession(new ChatSession(mUserId, mMessengerInit.peerId,
            mMessengerInit.roomId, offer.payload.connectionId,
            this));
      }
      session().updateConnectionId(offer.payload.connectionId);
      mState = State.OFFER;
      // An answer sent for an earlier offer is dropped, so onSetSuccess answers this one anew.
      mSessionDescription = null;
      SessionDescription sessionDescription =
          new SessionDescription(
              SessionDescription.Type.fromCanonicalForm(offer.payload.sdp.type),
              offer.payload.sdp.sdp);
      session().setRemoteDescription(sessionDescription);
    }
  }

  @Override
  public void onSetSuccess() {
    super.onSetSuccess();
    // An answer is created only in OFFER state, that is, after a remote offer has been applied.
    if (mState == State.OFFER) {
      session().createAnswer();
    }
  }


  @Override
  protected void onCreateAnswer(@NonNull Sdp answer) {
    super.onCreateAnswer(answer);
    BaseWebRTCModel model = new Answer(answer,
        session().peerId(),
        session().myPeerId(),
        session().connectionId(),
        Payload.TYPE_DATA);

    if (mState == State.OFFER &&
        SocketManager.get().emit(Events.MESSAGE, model)) {
      mState = State.ANSWER;
    }
  }

  @Override
  public void onDataChannelOpened() {
    super.onDataChannelOpened();
    onDestroy();
  }

  @Override
  protected void onFail(@Nullable ChatSession chatSession) {
    super.onFail(chatSession);
    onDestroy();
  }
}
