/*
 * Gson-mapped error event with a numeric code and a message.
 */
package sk.nornero.callme.services.models.sys;

import com.google.gson.annotations.SerializedName;

public class ExceptionEvent {

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

}
