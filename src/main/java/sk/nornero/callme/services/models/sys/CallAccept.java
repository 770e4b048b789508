/*
 * Gson-mapped message that answers a call setup, carrying the user and peer ids, an optional room
 * id, a video flag and a guId. The constructors chain down to the three-argument one. The CallInit
 * form copies the ids and the room from an incoming request and takes the video choice from its
 * caller.
 */
package sk.nornero.callme.services.models.sys;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class CallAccept {

    @SerializedName("guId")
    public String guId;

    @SerializedName("userId")
    public String userId;

    @SerializedName("peerId")
    public String peerId;

    @SerializedName("roomId")
    public String roomId;

    @SerializedName("video")
    public boolean video;

    /**
     * Used by Gson as well; no constructor sets guId.
     */
    public CallAccept() {
    }

    public CallAccept(@NonNull String userId, @NonNull String peerId) {
        this(userId, peerId, null);
    }

    public CallAccept(@NonNull String userId, @NonNull String peerId, @Nullable String roomId) {
        this();
        this.userId = userId;
        this.peerId = peerId;
        this.roomId = roomId;
    }

    public CallAccept(@NonNull String userId, @NonNull String peerId, @Nullable String roomId, boolean video) {
        this(userId, peerId, roomId);
        this.video = video;
    }

    public CallAccept(@NonNull CallInit initCall, boolean video) {
        this(initCall.userId, initCall.peerId, initCall.roomId, video);
    }

}
