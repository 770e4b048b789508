/*
 * Base of the WebRTC payloads, holding the connection id, payload type and a browser tag; resolve
 * picks the concrete subclass for a message type and parses the JSON into it.
 */
package sk.nornero.callme.services.models.webrtc;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Payload {

    /**
     * Values for the type field.
     */
    public static final String TYPE_DATA = "data";
    public static final String TYPE_MEDIA = "media";

    /**
     * Every locally built payload reports "Android" unless overwritten.
     */
    @SerializedName("browser")
    public String browser = "Android";

    @SerializedName("connectionId")
    public String connectionId;

    @SerializedName("type")
    public String type;


    public Payload() {
    }

    public Payload(String connectionId, String type) {
        this.connectionId = connectionId;
        this.type = type;
    }


    /**
     * Returns null for OPEN, ID_TAKEN and EXPIRE because no case sets cls; a null type throws
     * NullPointerException from the switch.
     */
    public static Payload resolve(BaseWebRTCModel.Type type, String json) {
        // A new Gson instance on each call, with default settings.
        final Gson gson = new Gson();
        Class<? extends Payload> cls = null;
        switch (type) {
            case OFFER:
                cls = OfferPayload.class;
                break;
            case ANSWER:
                cls = AnswerPayload.class;
                break;
            case CANDIDATE:
                cls = CandidatePayload.class;
                break;
            case LEAVE:
                cls = LeavePayload.class;
                break;
        }
        return cls != null ? gson.fromJson(json, cls) : null;
    }
}
