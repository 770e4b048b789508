/*
 * Initiating side of a data-channel chat with one user. onStart emits MESSENGER_INIT with a fresh
 * guid and an optional room id, or reports reuse and ends if a session is already active. A
 * matching MessengerAccept creates a ChatSession with a new connection id and opens a data
 * channel. The offer that follows is sent over the socket, and the peer's answer is applied as the
 * remote description. When the data channel opens, the delegate hears of success. Delegate calls
 * are posted to the handler, and mState gates each step.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.webrtc.SessionDescription;

import sk.nornero.callme.flows.ChatSessionFlow;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.sys.MessengerAccept;
import sk.nornero.callme.services.models.sys.MessengerInitOut;
import sk.nornero.callme.services.models.webrtc.Answer;
import sk.nornero.callme.services.models.webrtc.BaseWebRTCModel;
import sk.nornero.callme.services.models.webrtc.Offer;
import sk.nornero.callme.services.models.webrtc.Payload;
import sk.nornero.callme.services.models.webrtc.Sdp;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.sessions.impl.ChatSession;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;

public class MessengerInitFlow extends ChatSessionFlow<MessengerInitFlow.Delegate> {

  /**
   * Generated once per flow and sent with the init, so the accept for this request can be
   * recognized even when no room id was given.
   */
  private final String mGuId = Strings.generateGuId();
  private String mRoomId;
  private Chat mChat;

  public interface Delegate {

    void onCommunicationStarted();

    void onCommunicationReused(@NonNull String userId, @NonNull String roomId);

    void onCommunicationSucceed(@NonNull final String userId,
                                @NonNull final String roomId,
                                @NonNull final String connectionId,
                                @Nullable Chat chat);

    void onCommunicationFailed();
  }

  public MessengerInitFlow(@NonNull String userId,
                           @Nullable String roomId,
                           @NonNull Delegate delegate) {
    super(userId, delegate);
    mRoomId = roomId;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (!isSessionActive()) {
      if (mState == State.CREATED) {
        if (SocketManager.get().emit(Events.MESSENGER_INIT,
            new MessengerInitOut(mUserId, mGuId, mRoomId))) {

          onCommunicationStarted();
          mState = State.MESSENGER_INIT;
        }
      }
    } else {
      onCommunicationReused(mUserId, session().roomId());
      onDestroy();
    }
  }

  public void onEventMainThread(MessengerAccept m) {
    // An accept matches by guid or by the requested room; with a null mRoomId only the guid can
    // match. A matching accept sets a new session with a freshly generated connection id.
    if (mGuId.equals(m.guId) || (mRoomId != null && mRoomId.equals(m.roomId))) {
      mState = State.MESSENGER_ACCEPT;
      setSession(new ChatSession(mUserId, m.peerId, m.roomId, Strings.generateConnectionId(), this));
      session().openDataChannel();
    }
  }

  public void onEventMainThread(Answer answer) {
    // Answers for any other connection, or before the accept made a session, are ignored.
    if (session() != null && session().connectionId().equals(answer.payload.connectionId)) {
      SessionDescription sessionDescription =
          new SessionDescription(
              SessionDescription.Type.fromCanonicalForm(answer.payload.sdp.type),
              answer.payload.sdp.sdp);
      mState = State.ANSWER;
      session().setRemoteDescription(sessionDescription);
    }
  }

  @Override
  public void onRenegotiationNeeded() {
    // The state goes back to MESSENGER_ACCEPT before the base handling, so that onCreateOffer,
    // which acts only in that state, sends the renegotiated offer.
    mState = State.MESSENGER_ACCEPT;
    super.onRenegotiationNeeded();
  }

  @Override
  protected void onCreateOffer(@NonNull Sdp offer) {
    // Offers created in any other state are dropped. After a successful emit the state becomes
    // OFFER, so no further offer is sent until renegotiation resets it.
    if (mState == State.MESSENGER_ACCEPT) {
      Log.p(this, "onCreateOffer");
      super.onCreateOffer(offer);
      BaseWebRTCModel model = new Offer(offer,
          session().peerId(),
          session().myPeerId(),
          session().connectionId(),
          session().roomId(),
          myUserId,
          Payload.TYPE_DATA);

      if (SocketManager.get().emit(Events.MESSAGE, model)) {
        mState = State.OFFER;
      }
    }
  }

  @Override
  public void onSetSuccess() {
    super.onSetSuccess();
    Log.p(this, "onSetSuccess state: " + mState);
    // A set success in ANSWER state means the peer's answer was applied, so the data channel is
    // opened. Set successes in other states do nothing here.
    if (mState == State.ANSWER) {
      session().openDataChannel();
    }
  }

  @Override
  public void onDataChannelOpened() {
    super.onDataChannelOpened();
    // Success reports the session's room and connection ids along with the chat from setChat,
    // which is null if setChat was never called.
    onCommunicationSucceed(mUserId, session().roomId(), session().connectionId());
    onDestroy();
  }

  @Override
  protected void onFail(@Nullable ChatSession chatSession) {
    super.onFail(chatSession);
    onCommunicationFailed();
    onDestroy();
  }

  private void onCommunicationSucceed(@NonNull final String userId,
                                      @NonNull final String roomId,
                                      @NonNull final String connectionId) {
    final Delegate delegate = getDelegate();
    // The delegate is read before posting, so the queued Runnable uses the delegate held at that
    // moment, whatever happens to the flow afterwards.
    handler().post(new Runnable() {
      @Override
      public void run() {
        if (delegate != null) {
          delegate.onCommunicationSucceed(userId, roomId, connectionId, mChat);
        }
      }
    });
  }

  private void onCommunicationFailed() {
    final Delegate delegate = getDelegate();
    handler().post(new Runnable() {
      @Override
      public void run() {
        if (delegate != null) {
          delegate.onCommunicationFailed();
        }
      }
    });
  }

  private void onCommunicationStarted() {
    final Delegate delegate = getDelegate();
    handler().post(new Runnable() {
      @Override
      public void run() {
        if (delegate != null) {
          delegate.onCommunicationStarted();
        }
      }
    });
  }

  private void onCommunicationReused(@NonNull final String userId,
                                     @NonNull final String roomId) {
    final Delegate delegate = getDelegate();
    handler().post(new Runnable() {
      @Override
      public void run() {
        if (delegate != null) {
          delegate.onCommunicationReused(userId, roomId);
        }
      }
    });
  }

  /**
   * For the chat to reach onCommunicationSucceed, this must be called before the data channel
   * opens.
   */
  public void setChat(@NonNull Chat chat) {
    mChat = chat;
  }
}
