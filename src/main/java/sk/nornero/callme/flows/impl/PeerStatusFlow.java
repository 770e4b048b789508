package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.BaseFlow;
import sk.nornero.callme.services.models.sys.PeerStatus;
import sk.nornero.callme.utils.CvBuilder;

public class PeerStatusFlow extends BaseFlow {

  private PeerStatus mPeerStatus;

  public PeerStatusFlow(@NonNull PeerStatus peerStatus) {
    mPeerStatus = peerStatus;
  }

  @Override
  public void onStart() {
    // The status is stored as an integer in contact_status. peer_id is updated with every status
    // event.
    contentResolver().update(
        DataModel.URI_CONTACTS.buildUpon().appendPath(mPeerStatus.userId).build(),
        CvBuilder.get()
            .put("contact_status", mPeerStatus.status)
            .put("peer_id", mPeerStatus.peerId)
            .build(),
        null, null);
    onDestroy();
  }

  @Override
  protected void onTimeout() {
    onDestroy();
  }
}
