/*
 * Reply to a status update, holding a numeric status, the status text under camelCase
 * "statusMessage", and a message.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Update status response.
 */
public class UpdateStatusResponse extends DefaultResponse
{
    @SerializedName("status")
    public int status;

    @SerializedName("statusMessage")
    public String statusMessage;

    @SerializedName("message")
    public String message;
}
