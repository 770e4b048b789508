/*
 * Declares the main REST API as Retrofit calls: account settings, friend groups, friendship
 * requests, user lookup and search, status updates and invitations. Methods that take a Callback
 * run asynchronously and deliver the parsed result to it. The other methods block and return the
 * body directly, so they belong off the main thread. Several endpoints are declared in both forms
 * under one method name.
 */
package sk.nornero.callme.services;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

import sk.nornero.callme.services.io.CreateFriendshipRequest;
import sk.nornero.callme.services.io.CreateGroupRequest;
import sk.nornero.callme.services.io.CreateGroupResponse;
import sk.nornero.callme.services.io.DeleteGroupRequest;
import sk.nornero.callme.services.io.DeleteGroupResponse;
import sk.nornero.callme.services.io.FavoritesRequest;
import sk.nornero.callme.services.io.GetFriendRequestsResponse;
import sk.nornero.callme.services.io.GetFriendsResponse;
import sk.nornero.callme.services.io.GetGroupsResponse;
import sk.nornero.callme.services.io.GetSettingsResponse;
import sk.nornero.callme.services.io.InviteRequest;
import sk.nornero.callme.services.io.InviteResponse;
import sk.nornero.callme.services.io.ShowResponse;
import sk.nornero.callme.services.io.StatusResponse;
import sk.nornero.callme.services.io.UpdateGroupRequest;
import sk.nornero.callme.services.io.UpdateGroupResponse;
import sk.nornero.callme.services.io.UpdateProfileRequest;
import sk.nornero.callme.services.io.UpdateStatusRequest;
import sk.nornero.callme.services.io.UpdateStatusResponse;
import sk.nornero.callme.services.io.UserIdRequest;
import sk.nornero.callme.services.models.rest.DetailedContact;
import sk.nornero.callme.services.models.rest.Friend;

public interface ServiceInterface {

    @GET("/account/settings.json")
    void getSettings(Callback<GetSettingsResponse> callback);

    @POST("/account/update_profile.json")
    void setSettings(@Body UpdateProfileRequest body, Callback<StatusResponse> callback);

    @GET("/friends/groups/list.json")
    GetGroupsResponse getGroups();

    /**
     * Outgoing and incoming requests share the GetFriendRequestsResponse type and differ only in
     * their path.
     */
    @GET("/friendships/outgoing.json?stringify_ids=true")
    GetFriendRequestsResponse getOutgoingRequests();

    @GET("/friendships/incoming.json?stringify_ids=true")
    GetFriendRequestsResponse getIncomingRequests();

    /**
     * user_id is sent as a single query value. Both overloads return a list of Friend, one through
     * the callback and one directly.
     */
    @GET("/users/lookup.json")
    void lookupUsers(@Query("user_id") String userId, Callback<List<Friend>> callback);

    @GET("/users/lookup.json")
    List<Friend> lookupUsers(@Query("user_id") String userId);

    @GET("/users/search.json")
    void searchUsers(@Query("q") String text, Callback<List<DetailedContact>> callback);

    @GET("/users/show.json")
    void show(Callback<ShowResponse> callback);

    /**
     * Returns the raw Response instead of a parsed body, so callers get the status and headers but
     * must read any body themselves.
     */
    @PUT("/friends/groups/favorite.json")
    Response updateFavorites(@Body FavoritesRequest request);

    /**
     * Deleting and creating a group use PUT with a body, while updating uses POST.
     */
    @PUT("/friends/groups/delete.json")
    DeleteGroupResponse deleteGroup(@Body DeleteGroupRequest deleteGroupRequest);

    @POST("/friends/groups/update.json")
    UpdateGroupResponse updateGroup(@Body UpdateGroupRequest updateGroupRequest);

    @PUT("/friends/groups/create.json")
    CreateGroupResponse createGroup(@Body CreateGroupRequest createGroupRequest);

    @POST("/users/status.json")
    void updateStatus(@Body UpdateStatusRequest request, Callback<UpdateStatusResponse> callback);

    /**
     * Blocking twin of the callback form above; it posts to the same path with the same body.
     */
    @POST("/users/status.json")
    UpdateStatusResponse updateStatus(@Body UpdateStatusRequest request);

    @POST("/friendships/invite.json")
    void invite(@Body InviteRequest request, Callback<InviteResponse> callback);

    @POST("/friendships/create.json")
    StatusResponse createFriendship(@Body CreateFriendshipRequest request);

    /**
     * Ending a friendship returns a GetFriendsResponse, unlike createFriendship, which returns a
     * status.
     */
    @POST("/friendships/destroy.json")
    GetFriendsResponse destroyFriendship(@Body UserIdRequest request);

}
