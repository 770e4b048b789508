/*
 * Gson-mapped outgoing call invitation holding a guId, a room id that may be null, a video flag
 * and an array of CallInit targets. Every constructor except the no-argument one ends in the array
 * form, and the single-user forms wrap one CallInit in a one-element array. The video flag is set
 * on this object, while each CallInit built here keeps its own video false.
 */
package sk.nornero.callme.services.models.sys;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class CallInitOut {

    @SerializedName("guId")
    public String guId;

    @SerializedName("users")
    public CallInit[] users;

    @SerializedName("roomId")
    public String roomId;

    @SerializedName("video")
    public boolean video;

    public CallInitOut() {}

    public CallInitOut(@NonNull String userId,
                       @NonNull String peerId,
                       @NonNull String guId,
                       boolean video) {
        this(userId, peerId, guId, null, video);
    }

    public CallInitOut(@NonNull String userId,
                       @NonNull String peerId,
                       @NonNull String guId,
                       @Nullable String roomId,
                       boolean video) {
        this(new CallInit(userId, peerId), guId, roomId, video);
    }

    public CallInitOut(@NonNull CallInit user,
                       @NonNull String guId,
                       @Nullable String roomId,
                       boolean video) {
        this(new CallInit[] {user}, guId, roomId, video);
    }

    public CallInitOut(@NonNull CallInit[] users,
                       @NonNull String guId,
                       @Nullable String roomId,
                       boolean video) {
        // Stores the array as given, so later changes to it show in this object.
        this.users = users;
        this.roomId = roomId;
        this.video = video;
        this.guId = guId;
    }

}
