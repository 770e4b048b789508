/*
 * Gson-mapped message carrying a single user id; the no-argument constructor serves Gson.
 */
package sk.nornero.callme.services.models.sys;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class PeerRequestsRefresh {

    @SerializedName("userId")
    public String userId;

    public PeerRequestsRefresh() {
    }

    public PeerRequestsRefresh(@NonNull String userId) {
        this.userId = userId;
    }
}
