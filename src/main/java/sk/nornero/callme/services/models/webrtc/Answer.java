/*
 * WebRTC answer message tagged ANSWER; the public constructor wraps the session description,
 * connection id and payload type in an AnswerPayload and hands both peer ids to the base model.
 */
package sk.nornero.callme.services.models.webrtc;

import com.google.gson.annotations.SerializedName;

public class Answer extends BaseWebRTCModel {

    @SerializedName("payload")
    public AnswerPayload payload;

    private Answer(AnswerPayload payload, String dst, String src) {
        super(Type.ANSWER, dst, src);
        this.payload = payload;
    }

    public Answer(Sdp sdp, String destinationPeerId, String srcPeerId, String connectionId, String type) {
        this(new AnswerPayload(sdp, connectionId, type), destinationPeerId, srcPeerId);
    }

    /**
     * No-argument constructor used when Gson builds an answer from JSON; every field starts null.
     */
    public Answer() {
    }
}
