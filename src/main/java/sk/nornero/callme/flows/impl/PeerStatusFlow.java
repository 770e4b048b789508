/*
 * Writes a peer's new status and current peer id onto the stored contact row addressed by user id,
 * then ends.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.BaseFlow;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.sys.PeerStatus;
import sk.nornero.callme.utils.CvBuilder;

public class PeerStatusFlow extends BaseFlow {

  private PeerStatus mPeerStatus;

  public PeerStatusFlow(@NonNull PeerStatus peerStatus) {
    mPeerStatus = peerStatus;
  }

  @Override
  public void onStart() {
    // The peer id is rewritten with each status change, so the contact keeps the peer id of the
    // latest event.
    contentResolver().update(
        DataModel.URI_CONTACTS.buildUpon().appendPath(mPeerStatus.userId).build(),
        CvBuilder.get()
            .put(Contact.STATUS, mPeerStatus.status)
            .put(Contact.PEER_ID, mPeerStatus.peerId)
            .build(),
        null, null);
    onDestroy();
  }

  @Override
  protected void onTimeout() {
    onDestroy();
  }
}
