/*
 * Invite payload carrying a user id under the JSON key "invite"; the no-argument constructor
 * leaves it null.
 */
package sk.nornero.callme.services.io;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Invite request.
 */
public class InviteRequest extends DefaultRequest
{
    public InviteRequest(){}
    public InviteRequest(@NonNull String userId){ this.userId = userId; }

    @SerializedName("invite")
    public String userId;
}
