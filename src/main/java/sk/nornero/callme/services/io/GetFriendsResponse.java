/*
 * One page of friends: Gson maps "users" onto Contact objects and the next and previous cursor
 * values onto ints used for paging.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sk.nornero.callme.services.models.rest.Contact;

/**
 * Get friends response.
 */
public class GetFriendsResponse extends DefaultResponse
{
    @SerializedName("users")
    public List<Contact> contacts;

    @SerializedName("next_cursor")
    public int nextCursor;

    @SerializedName("previous_cursor")
    public int previousCursor;
}
