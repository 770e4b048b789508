/*
 * Current user's settings as returned by the server, mapped by Gson from snake_case JSON keys onto
 * camelCase fields.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

import sk.nornero.callme.services.models.rest.ProfilePictures;

/**
 * Get settings response.
 */
public class GetSettingsResponse extends DefaultResponse
{
    @SerializedName("display_name")
    public String displayName;

    @SerializedName("email")
    public String email;

    @SerializedName("email_alternative")
    public String emailAlternative;

    /**
     * Nested object of which only the "description" text is read; other keys inside "entities" are
     * ignored.
     */
    @SerializedName("entities")
    public Entities entities;

    @SerializedName("name")
    public String name;

    @SerializedName("peer_id")
    public String peerId;

    /**
     * Unlike the other keys this one is camelCase ("profilePictures"), so the annotation must
     * match it exactly.
     */
    @SerializedName("profilePictures")
    public ProfilePictures profilePictures;

    @SerializedName("real_middlename")
    public String realMiddleName;

    @SerializedName("real_name")
    public String realName;

    @SerializedName("real_surname")
    public String realSurname;

    @SerializedName("socketio_token")
    public String socketToken;

    @SerializedName("status")
    public int status;

    @SerializedName("status_message")
    public String statusMessage;

    /**
     * The JSON "id" is kept as a string user id, not as a number.
     */
    @SerializedName("id")
    public String userId;

    public static class Entities
    {
        @SerializedName("description")
        public String description;
    }
}
