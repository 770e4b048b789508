/*
 * Handles a peer coming online. For a stored contact it sets the online flag and peer id and
 * replaces the user's online chat entry with one carrying the event's timestamp. For an unknown
 * user it emits a friend-list refresh over the socket instead. The flow ends after either branch.
 */
package sk.nornero.callme.flows.impl;

import android.database.Cursor;
import android.support.annotation.NonNull;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.BaseFlow;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.sys.PeerOnline;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.utils.CvBuilder;

public class PeerOnlineFlow extends BaseFlow {

  private PeerOnline mPeerOnline;

  public PeerOnlineFlow(@NonNull PeerOnline peerOnline) {
    mPeerOnline = peerOnline;
  }

  @Override
  public void onStart() {
    if(existsUser()) {
      contentResolver().update(
          DataModel.URI_CONTACTS.buildUpon().appendPath(mPeerOnline.userId).build(),
          CvBuilder.get()
              .put(Contact.ONLINE, true)
              .put(Contact.PEER_ID, mPeerOnline.peerId)
              .build(),
          null, null);

      // As in the offline case, the type is matched by its Chat.Type ordinal, and deleting first
      // leaves one online row per user.
      contentResolver().delete(DataModel.URI_CHATS,
          "user_id == ? AND type == ?",
          new String[]{
              mPeerOnline.userId,
              Integer.toString(Chat.Type.ONLINE.ordinal())
          });

      contentResolver().insert(DataModel.URI_CHATS,
          new Chat(mPeerOnline.userId,
              mPeerOnline.timestamp,
              Chat.Type.ONLINE).getContentValues());
    } else {
      // unknown contact, ask the server for a fresh friend list
      SocketManager.get().emit(Events.PEER_FRIENDS_REFRESH);
    }
    onDestroy();
  }

  /**
   * Looks the contact up by appending the user id to the contacts URI. A null cursor and an empty
   * result both count as missing, and the cursor is closed once checked.
   */
  private boolean existsUser() {
    boolean exists = false;
    Cursor c = contentResolver().query(DataModel.URI_CONTACTS.buildUpon().appendPath(mPeerOnline.userId).build(),
        Contact.PROJECTION, null, null, null);

    if(c != null) {
      exists = c.moveToFirst();
      c.close();
    }

    return exists;
  }

  @Override
  protected void onTimeout() {
    onDestroy();
  }
}
