/*
 * Gson-mapped notice pairing a user id and a peer id with a long timestamp.
 */
package sk.nornero.callme.services.models.sys;

import com.google.gson.annotations.SerializedName;

public class PeerOffline {

    @SerializedName("userId")
    public String userId;

    @SerializedName("peerId")
    public String peerId;

    @SerializedName("timestamp")
    public long timestamp;

}
