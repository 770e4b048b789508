/*
 * Request body naming a new group; Gson serializes the name under the lowercase JSON key
 * "groupname".
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Create group request.
 */
public class CreateGroupRequest extends DefaultRequest
{
    @SerializedName("groupname")
    public String groupName;

    public CreateGroupRequest(String groupName)
    {
        this.groupName = groupName;
    }
}
