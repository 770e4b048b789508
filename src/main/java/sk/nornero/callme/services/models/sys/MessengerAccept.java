/*
 * Gson-mapped acceptance of a messenger session with user, peer and room ids, plus a guId that no
 * constructor sets. The MessengerInit form copies all three ids from the incoming request; its
 * peerId is null unless Gson or a caller filled it.
 */
package sk.nornero.callme.services.models.sys;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class MessengerAccept {

    @SerializedName("userId")
    public String userId;

    @SerializedName("peerId")
    public String peerId;

    @SerializedName("roomId")
    public String roomId;

    @SerializedName("guId")
    public String guId;

    public MessengerAccept() {
    }

    public MessengerAccept(@NonNull String userId, @NonNull String peerId, @NonNull String roomId) {
        this.userId = userId;
        this.peerId = peerId;
        this.roomId = roomId;
    }
    public MessengerAccept(@NonNull MessengerInit messengerInit) {
        this(messengerInit.userId, messengerInit.peerId, messengerInit.roomId);
    }

}
