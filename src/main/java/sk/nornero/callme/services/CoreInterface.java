/*
 * Declares the Retrofit calls to the registration endpoint: a GET that returns a CSRF token, in
 * callback and blocking forms, and a form-encoded POST that submits the new account.
 */
package sk.nornero.callme.services;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.client.Response;

import sk.nornero.callme.services.io.GetCsrfTokenResponse;
import sk.nornero.callme.services.io.StatusResponse;

public interface CoreInterface {

    @GET("/register/?_format=json")
    void getCsrfToken(Callback<GetCsrfTokenResponse> callback);

    /** The whole response, so that its session cookie can be kept with the token. */
    @GET("/register/?_format=json")
    Response getCsrfToken();

    /**
     * The cookie header and the token field carry values from an earlier getCsrfToken call. The
     * password and its confirmation go in the separate first and second fields of plainPassword.
     */
    @FormUrlEncoded
    @POST("/register/?_format=json")
    StatusResponse register(
            @Header("Cookie") String cookie,
            @Field("fos_user_registration_form[email]") final String email,
            @Field("fos_user_registration_form[username]") final String username,
            @Field("fos_user_registration_form[plainPassword][first]") final String password,
            @Field("fos_user_registration_form[plainPassword][second]") final String passwordConfirmation,
            @Field("fos_user_registration_form[_token]") String token
    );

}
