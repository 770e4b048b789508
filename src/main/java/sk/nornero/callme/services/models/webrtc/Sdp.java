/*
 * Gson model of a session description: its type string and the SDP text.
 */
package sk.nornero.callme.services.models.webrtc;

import com.google.gson.annotations.SerializedName;

public class Sdp {

    @SerializedName("type")
    public String type;

    @SerializedName("sdp")
    public String sdp;

    public Sdp(String type, String sdp) {
        this.type = type;
        this.sdp = sdp;
    }
}
