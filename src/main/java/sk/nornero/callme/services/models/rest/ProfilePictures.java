/*
 * Gson holder for a user's picture locations, mapped from the JSON keys full, 50 and 200.
 */
package sk.nornero.callme.services.models.rest;

import com.google.gson.annotations.SerializedName;

public class ProfilePictures {
   @SerializedName("full") public String pictFull;
   @SerializedName("50") public String pict50;
   @SerializedName("200") public String pict200;
}
