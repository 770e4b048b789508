/*
 * Call details sent inside an offer: room, user and peer ids plus two optional video flags. The
 * shorter constructors chain to the five-argument one and fill what they omit with null; the boxed
 * Booleans keep an unset flag (null) apart from false, and Gson's default settings leave null
 * fields out of the JSON.
 */
package sk.nornero.callme.services.models.webrtc;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Metadata {
    @SerializedName("roomId")
    public String roomId;

    @SerializedName("userId")
    public String userId;

    @SerializedName("peerId")
    public String peerId;

    @SerializedName("video")
    public Boolean video;

    @SerializedName("incomingVideo")
    public Boolean incomingVideo;


    public Metadata(@NonNull String roomId, @NonNull String userId) {
        this(roomId, userId, null);
    }

    public Metadata(@NonNull String roomId, @NonNull String userId, @Nullable String peerId) {
        this(roomId, userId, peerId, null, null);
    }

    public Metadata(@NonNull String roomId, @NonNull String userId, @Nullable String peerId,
                    @Nullable Boolean video, @Nullable Boolean incomingVideo) {
        this.roomId = roomId;
        this.userId = userId;
        this.peerId = peerId;
        this.video = video;
        this.incomingVideo = incomingVideo;
    }


    /**
     * Empty constructor for Gson deserialization.
     */
    public Metadata() {
    }
}
