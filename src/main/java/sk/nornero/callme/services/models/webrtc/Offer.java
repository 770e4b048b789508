/*
 * WebRTC offer message tagged OFFER. The public constructors build an OfferPayload holding the
 * session description, connection id, type and call Metadata, and the private one attaches it to
 * the base model with both peer ids.
 */
package sk.nornero.callme.services.models.webrtc;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Offer extends BaseWebRTCModel {

    @SerializedName("payload")
    public OfferPayload payload;

    public Offer(){}

    private Offer(OfferPayload payload, String dst, String src) {
        super(Type.OFFER, dst, src);
        this.payload = payload;
    }

    public Offer(Sdp sdp, @NonNull String destinationPeerId, @NonNull String srcPeerId, @NonNull String connectionId,
                 @NonNull String roomId, @NonNull String userId, @NonNull String type) {
        // Delegates with both video flags null, so the offer's metadata carries neither flag.
        this(sdp, destinationPeerId, srcPeerId, connectionId, roomId, userId, type, null, null);
    }

    public Offer(Sdp sdp, @NonNull String destinationPeerId, @NonNull String srcPeerId, @NonNull String connectionId,
                 @NonNull String roomId, @NonNull String userId, @NonNull String type,
                 @Nullable Boolean video, @Nullable Boolean incomingVideo) {
        // srcPeerId is used twice: as the envelope's src and as the peerId inside the payload's
        // metadata.
        this(new OfferPayload(sdp, connectionId, roomId, userId, srcPeerId, video, incomingVideo, type), destinationPeerId, srcPeerId);
    }
}
