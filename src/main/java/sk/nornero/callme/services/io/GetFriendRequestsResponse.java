/*
 * Reply holding the friend request ids as one raw string under "ids", not as a parsed list.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Get friend requests response.
 */
public class GetFriendRequestsResponse extends DefaultResponse
{
    @SerializedName("ids")
    public String ids;
}
