/*
 * Gson-mapped bundle of a contact list, together with an array of user ids read from the
 * "usersIds" key.
 */
package sk.nornero.callme.services.models.sys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sk.nornero.callme.services.models.rest.Contact;

public class PeerContactList {

    @SerializedName("contacts")
    public List<Contact> contacts;

    @SerializedName("usersIds")
    public String[] usersIds;
}
