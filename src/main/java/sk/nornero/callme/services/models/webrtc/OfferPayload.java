/*
 * Offer payload: inherits the session description from AnswerPayload and adds fixed channel
 * settings plus call Metadata.
 */
package sk.nornero.callme.services.models.webrtc;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class OfferPayload extends AnswerPayload {

    /**
     * Field initializers also run when Gson uses the no-argument constructor, so these defaults
     * survive when the JSON lacks these keys.
     */
    @SerializedName("label")
    public String label = "chat";

    @SerializedName("reliable")
    public boolean reliable = false;

    @SerializedName("serialization")
    public String serialization = "none";

    @SerializedName("metadata")
    public Metadata metadata;

    public OfferPayload() {
    }

    public OfferPayload(Sdp sdp, @NonNull String connectionId, @NonNull String roomId, @NonNull String userId,
                        @NonNull String myPeerId, @Nullable Boolean video, @Nullable Boolean incomingVideo,
                        @NonNull String type) {
        super(sdp, connectionId, type);
        // Metadata is built only here; the no-argument constructor leaves it null until Gson fills
        // it.
        metadata = new Metadata(roomId, userId, myPeerId, video, incomingVideo);
    }
}
