/*
 * Replaces the stored contacts and group memberships with a contact list pushed by the server,
 * then ends.
 */
package sk.nornero.callme.flows.impl;

import sk.nornero.callme.data.ADAO;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.BaseFlow;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.sys.PeerContactList;

public class PeerContactListFlow extends BaseFlow {

	private PeerContactList peerContactList;

	public PeerContactListFlow(PeerContactList peerContactList) {
		this.peerContactList = peerContactList;
	}

	@Override
	public void onStart() {
		// Both tables are cleared before inserting, so contacts and memberships absent from the
		// new list are removed. Memberships are inserted per contact, and only for contacts that
		// have groups.
		contentResolver().delete(DataModel.URI_CONTACTS, null, null);
		contentResolver().delete(DataModel.URI_GROUPS_CONTACTS, null, null);
		contentResolver().bulkInsert(DataModel.URI_CONTACTS, ADAO.toContentValues(peerContactList.contacts));
		for(Contact c : peerContactList.contacts) {
		  if(c.hasGroups()) {
        contentResolver().bulkInsert(DataModel.URI_GROUPS_CONTACTS, ADAO.toContentValues(c.getGroupsContacts()));
      }
    }
		onDestroy();
	}

	@Override
	protected void onTimeout() {
		onDestroy();
	}
}
