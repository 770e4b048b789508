/*
 * Request body identifying the group to delete by its numeric id, sent under the JSON key
 * "group_id".
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Delete group request.
 */
public class DeleteGroupRequest extends DefaultRequest
{
    @SerializedName("group_id")
    public int groupId;

    public DeleteGroupRequest(int groupId)
    {
        this.groupId = groupId;
    }
}
