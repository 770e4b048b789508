/*
 * Declares two asynchronous GET calls that fetch the terms of use and the privacy policy as JSON
 * into GetWebContentResponse.
 */
package sk.nornero.callme.services;

import retrofit.Callback;
import retrofit.http.GET;

import sk.nornero.callme.services.io.GetWebContentResponse;

public interface WebInterface {

    @GET("/legal/terms-of-use?_format=json")
    void getTermsOfUse(Callback<GetWebContentResponse> callback);

    @GET("/legal/privacy-policy?_format=json")
    void getPrivacyPolicy(Callback<GetWebContentResponse> callback);

}
