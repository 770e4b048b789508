/*
 * Payload for an ICE candidate, nesting the candidate line, its media id and its m-line index
 * inside the shared connection id and type.
 */
package sk.nornero.callme.services.models.webrtc;

import com.google.gson.annotations.SerializedName;

public class CandidatePayload extends Payload {

    @SerializedName("candidate")
    public CandidateInner candidate;


    public CandidatePayload() {

    }

    public CandidatePayload(CandidateInner candidate, String connectionId, String type) {
        super(connectionId, type);
        this.candidate = candidate;
    }

    /**
     * Builds the nested CandidateInner from its three parts, then chains to the constructor above.
     */
    public CandidatePayload(int sdpMLineIndex, String sdpMid, String candidateString, String connectionId, String type) {
        this(new CandidateInner(sdpMLineIndex, sdpMid, candidateString), connectionId, type);
    }


    /**
     * Nested under the "candidate" key, so the JSON holds a candidate object that itself has a
     * "candidate" string.
     */
    public static class CandidateInner {

        /**
         * Primitive int, so a missing key deserializes as 0 rather than null.
         */
        @SerializedName("sdpMLineIndex")
        public int sdpMLineIndex;

        @SerializedName("sdpMid")
        public String sdpMid;

        @SerializedName("candidate")
        public String candidate;


        public CandidateInner() {
        }

        public CandidateInner(int sdpMLineIndex, String sdpMid, String candidateString) {
            this.sdpMLineIndex = sdpMLineIndex;
            this.sdpMid = sdpMid;
            this.candidate = candidateString;
        }
    }

}
