/*
 * Request body carrying one user identifier, serialized by Gson under the JSON key "user_id".
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * User ID request.
 */
public class UserIdRequest extends DefaultRequest
{
    @SerializedName("user_id")
    public String userId;

    public UserIdRequest(String userId)
    {
        this.userId = userId;
    }
}
