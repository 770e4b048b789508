/*
 * Gson-mapped call failure report for one user, with an optional room id that the one-argument
 * constructor leaves null.
 */
package sk.nornero.callme.services.models.sys;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class CallFail {

    @SerializedName("userId")
    public String userId;

    @SerializedName("roomId")
    public String roomId;

    public CallFail() {}

    public CallFail(@NonNull String userId) {
        this(userId, null);
    }

    public CallFail(@NonNull String userId, @Nullable String roomId) {
        this.userId = userId;
        this.roomId = roomId;
    }
}
