/*
 * Reply listing groups; Gson maps each element of the "groups" array onto a Group model.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sk.nornero.callme.services.models.rest.Group;

/**
 * Get groups response.
 */
public class GetGroupsResponse extends DefaultResponse
{
    @SerializedName("groups")
    public List<Group> groups;
}
