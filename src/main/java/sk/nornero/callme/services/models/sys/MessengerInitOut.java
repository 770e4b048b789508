/*
 * Gson-mapped outgoing messenger invitation holding a guId, an optional room id and an array of
 * MessengerInit targets. The constructors funnel into the last one, which wraps exactly one user
 * in a one-element array, so none of them accepts several users. The String forms build a
 * MessengerInit without a room; only this object's roomId is set.
 */
package sk.nornero.callme.services.models.sys;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class MessengerInitOut {

    @SerializedName("guId")
    public String guId;

    @SerializedName("users")
    public MessengerInit[] users;

    @SerializedName("roomId")
    public String roomId;

    public MessengerInitOut() {
    }

    public MessengerInitOut(@NonNull String userId,
                            @NonNull String guId) {
        this(userId, guId, null);
    }

    public MessengerInitOut(@NonNull String userId,
                            @NonNull String guId,
                            @Nullable String roomId) {
        this(new MessengerInit(userId), guId, roomId);
    }

    /**
     * user is not checked, so a null becomes the array's only element.
     */
    public MessengerInitOut(MessengerInit user,
                            @NonNull String guId,
                            @Nullable String roomId) {
        this.users = new MessengerInit[] {user};
        this.guId = guId;
        this.roomId = roomId;
    }

}
