/*
 * Gson-mapped request that cancels a call between userId and peerId, with an optional reason;
 * REASON_TIMEOUT and REASON_BUSY are the two reason values defined here.
 */
package sk.nornero.callme.services.models.sys;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class CallCancel {

    public static final String REASON_TIMEOUT = "timeout";
    public static final String REASON_BUSY = "busy";

    @SerializedName("userId")
    public String userId;

    @SerializedName("peerId")
    public String peerId;

    /**
     * Stays null with the two-argument constructor.
     */
    @SerializedName("reason")
    public String reason;

    public CallCancel() {
    }

    public CallCancel(@NonNull String userId, @NonNull String peerId) {
        this.userId= userId;
        this.peerId = peerId;
    }

    public CallCancel(@NonNull String userId, @NonNull String peerId, @Nullable String reason) {
        this(userId, peerId);
        this.reason = reason;
    }

}
