/*
 * Payload that adds a session description to the connection id and type held by Payload;
 * OfferPayload builds on it.
 */
package sk.nornero.callme.services.models.webrtc;

import com.google.gson.annotations.SerializedName;

public class AnswerPayload extends Payload {

    @SerializedName("sdp")
    public Sdp sdp;


    public AnswerPayload() {}

    public AnswerPayload(Sdp sdp, String connectionId, String type) {
        super(connectionId, type);
        this.sdp = sdp;
    }
}
