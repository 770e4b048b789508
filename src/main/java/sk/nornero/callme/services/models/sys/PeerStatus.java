/*
 * Gson-mapped peer status update with user and peer ids, a nullable Long timestamp and an int
 * status. The enum constructor stores Contact.Status as its ordinal through the private int
 * constructor, so the first constant sends 0 and the other fields stay null.
 */
package sk.nornero.callme.services.models.sys;

import com.google.gson.annotations.SerializedName;

import sk.nornero.callme.services.models.rest.Contact;

public class PeerStatus {

    @SerializedName("userId")
    public String userId;

    @SerializedName("peerId")
    public String peerId;

    @SerializedName("timestamp")
    public Long timestamp;

    @SerializedName("status")
    public int status;


    public PeerStatus() {
    }

    private PeerStatus(int status) {
        this.status = status;
    }

    public PeerStatus(Contact.Status status) {
        this(status.ordinal());
    }
}
