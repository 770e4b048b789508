/*
 * Request to change a group: the constructor stores the value as either the new group name or a
 * user id depending on type, leaving the other field null.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Update group request.
 */
public class UpdateGroupRequest extends DefaultRequest
{
    public enum Type { USER, NAME }

    @SerializedName("group_id")
    public int groupId;

    @SerializedName("group_name")
    public String groupName;

    @SerializedName("user_id")
    public String userId;

    private Type type;

    public UpdateGroupRequest(int groupId, Type type, String value)
    {
        this.groupId = groupId;
        this.type = type;

        // A null type fills neither field, sending only the group id.
        if(type == Type.NAME)
            this.groupName = value;
        else if (type == Type.USER)
            this.userId = value;
    }

}
