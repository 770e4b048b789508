/*
 * Reply to a group update, which Gson fills with the returned Group model and a status string.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

import sk.nornero.callme.services.models.rest.Group;

/**
 * Update group response.
 */
public class UpdateGroupResponse extends DefaultResponse
{
    @SerializedName("group")
    public Group group;

    @SerializedName("status")
    public String status;
}
