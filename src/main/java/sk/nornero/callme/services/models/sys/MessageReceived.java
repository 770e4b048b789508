/*
 * Gson-mapped record of a received message, holding a user id and a long timestamp; the
 * no-argument constructor serves Gson.
 */
package sk.nornero.callme.services.models.sys;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class MessageReceived {

    @SerializedName("userId")
    public String userId;

    @SerializedName("timestamp")
    public long timestamp;

    public MessageReceived() {
    }

    public MessageReceived(@NonNull String userId, long ts) {
        this.userId = userId;
        this.timestamp = ts;
    }

}
