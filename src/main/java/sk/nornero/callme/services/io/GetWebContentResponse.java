/*
 * Reply whose only mapped value is the "content" string.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Get web content response.
 */
public class GetWebContentResponse extends DefaultResponse
{
    @SerializedName("content")
    public String content;
}
