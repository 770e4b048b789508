/*
 * Declares two asynchronous form posts to /token that differ only in grant_type. One exchanges a
 * username and password for tokens; the other exchanges a refresh token.
 */
package sk.nornero.callme.services;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import sk.nornero.callme.services.io.GetTokenResponse;

public interface OAuthInterface {

    @FormUrlEncoded
    @POST("/token?grant_type=password")
    void getToken(
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret,
            @Field("username") String username,
            @Field("password") String password,
            Callback<GetTokenResponse> callback
    );

    /**
     * Sends no username or password; the client credentials plus a refresh_token from an earlier
     * GetTokenResponse are enough.
     */
    @FormUrlEncoded
    @POST("/token?grant_type=refresh_token")
    void refreshToken(
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret,
            @Field("refresh_token") String refresh_token,
            Callback<GetTokenResponse> callback
    );

}
