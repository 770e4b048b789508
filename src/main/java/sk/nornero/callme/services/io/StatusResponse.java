/*
 * Status reply that also carries the inherited error fields; isOK compares status with "OK"
 * ignoring case, so a missing status gives false.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Status response.
 */
public class StatusResponse extends ErrorResponse
{
    @SerializedName("status")
    public String status;

    public boolean isOK()
    {
        return "OK".equalsIgnoreCase(this.status);
    }
}
