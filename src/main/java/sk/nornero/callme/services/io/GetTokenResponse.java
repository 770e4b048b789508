/*
 * Gson model of a token reply, holding the access and refresh token strings.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token response.
 */
public class GetTokenResponse extends DefaultResponse
{
    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;
}
