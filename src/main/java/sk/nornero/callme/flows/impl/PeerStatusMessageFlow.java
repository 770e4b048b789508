/*
 * Stores a peer's new status message and current peer id on the contact row addressed by user id,
 * then ends.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.BaseFlow;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.sys.PeerStatusMessage;
import sk.nornero.callme.utils.CvBuilder;

public class PeerStatusMessageFlow extends BaseFlow {

  private PeerStatusMessage mPeerStatusMessage;

  public PeerStatusMessageFlow(@NonNull PeerStatusMessage peerStatusMessage) {
    mPeerStatusMessage = peerStatusMessage;
  }

  @Override
  public void onStart() {
    // As with status changes, the peer id is refreshed from each event alongside the message.
    contentResolver().update(
        DataModel.URI_CONTACTS.buildUpon().appendPath(mPeerStatusMessage.userId).build(),
        CvBuilder.get()
            .put(Contact.STATUS_MESSAGE, mPeerStatusMessage.statusMessage)
            .put(Contact.PEER_ID, mPeerStatusMessage.peerId)
            .build(),
        null, null);
    onDestroy();
  }

  @Override
  protected void onTimeout() {
    onDestroy();
  }
}
