/*
 * Handles a peer going offline. It marks the contact offline with the event's peer id and replaces
 * the user's offline chat entry with one carrying the event's timestamp. It then closes every
 * session returned by sessions().strict for that user and ends.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.BaseFlow;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.sys.PeerOffline;
import sk.nornero.callme.sessions.PeerSession;
import sk.nornero.callme.utils.CvBuilder;

public class PeerOfflineFlow extends BaseFlow {

  private PeerOffline mPeerOffline;

  public PeerOfflineFlow(@NonNull PeerOffline peerOffline) {
    mPeerOffline = peerOffline;
  }

  @Override
  public void onStart() {
    contentResolver().update(
        DataModel.URI_CONTACTS.buildUpon().appendPath(mPeerOffline.userId).build(),
        CvBuilder.get()
            .put(Contact.ONLINE, false)
            .put(Contact.PEER_ID, mPeerOffline.peerId)
            .build(),
        null, null);

    // Earlier offline rows for this user are deleted before the insert, so this flow leaves one
    // offline entry per user. Rows are matched by the Chat.Type ordinal, so reordering that enum
    // would stop matching rows already stored.
    contentResolver().delete(DataModel.URI_CHATS,
        "user_id == ? AND type == ?",
        new String[]{
            mPeerOffline.userId,
            Integer.toString(Chat.Type.OFFLINE.ordinal())
        });

    contentResolver().insert(DataModel.URI_CHATS,
        new Chat(mPeerOffline.userId,
                 mPeerOffline.timestamp,
                 Chat.Type.OFFLINE).getContentValues());

    for(PeerSession ps : sessions().strict(mPeerOffline.userId)) {
      ps.close();
    }

    onDestroy();
  }

  @Override
  protected void onTimeout() {
    onDestroy();
  }
}
