/*
 * Gson-mapped request that attaches this device as a peer with its peer id, token and user id; the
 * field initializer sets client to "Android" in both constructors.
 */
package sk.nornero.callme.services.models.sys;

import com.google.gson.annotations.SerializedName;

public class PeerAddAttach {

    @SerializedName("client")
    public String client = "Android";

    @SerializedName("peerId")
    public String peerId;

    @SerializedName("token")
    public String token;

    @SerializedName("userId")
    public String userId;

    public PeerAddAttach() {
    }

    public PeerAddAttach(String peerId, String token, String userId) {
        this.peerId = peerId;
        this.token = token;
        this.userId = userId;
    }

}
