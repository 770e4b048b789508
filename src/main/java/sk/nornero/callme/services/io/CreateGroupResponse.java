/*
 * Reply to group creation, which Gson fills with the new group's numeric id, its name and a status
 * string.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Create group response.
 */
public class CreateGroupResponse extends DefaultResponse
{
    @SerializedName("id")
    public int groupId;

    @SerializedName("name")
    public String groupName;

    @SerializedName("status")
    public String status;
}
