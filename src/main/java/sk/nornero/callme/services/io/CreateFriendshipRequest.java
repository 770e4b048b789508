/*
 * Request body carrying a single user identifier, which Gson writes under the JSON key
 * "_email_userid".
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Create friendship request.
 */
public class CreateFriendshipRequest extends DefaultRequest
{
    @SerializedName("_email_userid")
    public String userId;

    public CreateFriendshipRequest(String userId)
    {
        this.userId = userId;
    }
}
