/*
 * ICE candidate message tagged CANDIDATE, carrying a CandidatePayload between two peers.
 */
package sk.nornero.callme.services.models.webrtc;

import com.google.gson.annotations.SerializedName;

public class Candidate extends BaseWebRTCModel {

    @SerializedName("payload")
    public CandidatePayload payload;

    public Candidate(CandidatePayload payload, String destinationPeerId, String srcPeerId) {
        super(Type.CANDIDATE, destinationPeerId, srcPeerId);
        this.payload = payload;
    }


    /**
     * Empty constructor for Gson deserialization.
     */
    public Candidate(){}
}
