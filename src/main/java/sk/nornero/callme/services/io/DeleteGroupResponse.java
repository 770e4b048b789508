/*
 * Reply to a group deletion; Gson fills only the textual "status" field.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Delete group response.
 */
public class DeleteGroupResponse extends DefaultResponse
{
    @SerializedName("status")
    public String status;
}
