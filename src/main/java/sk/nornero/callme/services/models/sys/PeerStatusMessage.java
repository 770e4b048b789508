/*
 * Gson model of a peer's status message, pairing peer and user ids with the status text (wire key
 * "statusmessage") and an optional timestamp.
 */
package sk.nornero.callme.services.models.sys;

import com.google.gson.annotations.SerializedName;

public class PeerStatusMessage {

    @SerializedName("peerId")
    public String peerId;

    @SerializedName("userId")
    public String userId;

    @SerializedName("statusmessage")
    public String statusMessage;


    @SerializedName("timestamp")
    public Long timestamp;

    public PeerStatusMessage() {
    }

    /**
     * Fills only the text, leaving ids and timestamp null.
     */
    public PeerStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
