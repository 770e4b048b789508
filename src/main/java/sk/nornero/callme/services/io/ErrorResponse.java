/*
 * Error payload mapped by Gson into a numeric code, an array of error strings and a message.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Error response.
 */
public class ErrorResponse extends DefaultResponse
{
    @SerializedName("code")
    public int code;

    @SerializedName("errors")
    public String[] errors;

    @SerializedName("message")
    public String message;
}
