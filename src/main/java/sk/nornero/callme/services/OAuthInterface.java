package sk.nornero.callme.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

import sk.nornero.callme.services.io.GetTokenResponse;

public interface OAuthInterface {

    @GET("/token?grant_type=password")
    void getToken(
            @Query("client_id") String client_id,
            @Query("client_secret") String client_secret,
            @Query("username") String username,
            @Query("password") String password,
            Callback<GetTokenResponse> callback
    );

    @GET("/token?grant_type=refresh_token")
    void refreshToken(
            @Query("client_id") String client_id,
            @Query("client_secret") String client_secret,
            @Query("refresh_token") String refresh_token,
            Callback<GetTokenResponse> callback
    );

}
