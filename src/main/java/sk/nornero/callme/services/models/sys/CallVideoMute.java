/*
 * Gson-mapped message telling a peer, through the mute flag, whether userId's video is muted.
 */
package sk.nornero.callme.services.models.sys;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class CallVideoMute {

    @SerializedName("userId")
    public String userId;

    @SerializedName("peerId")
    public String peerId;

    @SerializedName("mute")
    public boolean mute;

    public CallVideoMute() {}

    public CallVideoMute(@NonNull String userId, @NonNull String peerId, boolean mute) {
        this();
        this.userId = userId;
        this.peerId = peerId;
        this.mute = mute;
    }

}
