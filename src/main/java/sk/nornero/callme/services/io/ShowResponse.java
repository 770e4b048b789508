/*
 * User profile details read by Gson: names, postal address, profile picture location, socket
 * tokens, status and subscription data, plus the crdate and tstamp numbers.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Show response.
 */
public class ShowResponse extends DefaultResponse
{
    @SerializedName("address_line1")
    public String address1;

    @SerializedName("address_line2")
    public String address2;

    @SerializedName("city")
    public String city;

    @SerializedName("country")
    public String country;

    /**
     * Held as long, like tstamp, so values beyond the int range still parse.
     */
    @SerializedName("crdate")
    public long crdate;

    @SerializedName("display_name")
    public String displayName;

    @SerializedName("email_alternative")
    public String emailAlternative;

    @SerializedName("gender")
    public String gender;

    @SerializedName("peer_id")
    public String peerId;

    /**
     * The picture arrives as two separate strings, "profile_picture_file" and
     * "profile_picture_path"; nothing here combines them.
     */
    @SerializedName("profile_picture_file")
    public String pictureFile;

    @SerializedName("profile_picture_path")
    public String picturePath;

    @SerializedName("real_middlename")
    public String realMiddleName;

    @SerializedName("real_name")
    public String realName;

    @SerializedName("real_surname")
    public String realSurname;

    /**
     * Two socket values are kept side by side: the token and a separate reference string.
     */
    @SerializedName("socketio_token")
    public String socketToken;

    @SerializedName("socketio_token_ref")
    public String socketTokenRef;

    @SerializedName("status")
    public int status;

    @SerializedName("status_message")
    public String statusMessage;

    /**
     * The four subscription values are plain ints, so a JSON boolean or string under these keys
     * would fail to parse.
     */
    @SerializedName("subscription_active")
    public int subscriptionActive;

    @SerializedName("subscription_begin")
    public int subscriptionBegin;

    @SerializedName("subscription_end")
    public int subscriptionEnd;

    @SerializedName("subscription_type")
    public int subscriptionType;

    @SerializedName("tstamp")
    public long tstamp;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("zip")
    public String zip;
}
