/*
 * Gson-mapped messenger request for one user and an optional room. No constructor sets peerId, so
 * it stays null unless Gson fills it or a caller assigns it.
 */
package sk.nornero.callme.services.models.sys;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class MessengerInit {

    @SerializedName("userId")
    public String userId;

    @SerializedName("peerId")
    public String peerId;

    @SerializedName("roomId")
    public String roomId;

    public MessengerInit() {}

    public MessengerInit(@NonNull String userId) {
        this(userId, null);
    }

    public MessengerInit(@NonNull String userId, @Nullable String roomId) {
        this();
        this.userId = userId;
        this.roomId = roomId;
    }
}
