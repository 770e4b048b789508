/*
 * Reply to an invite, from which only the "message" text is read.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Invite response.
 */
public class InviteResponse extends DefaultResponse
{
    @SerializedName("message")
    public String message;
}
