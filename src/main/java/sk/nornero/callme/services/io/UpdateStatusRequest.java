/*
 * Status update built either from a Contact.Status value, sent as its ordinal number, or from a
 * free-text message; each constructor leaves the other field null.
 */
package sk.nornero.callme.services.io;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import sk.nornero.callme.services.models.rest.Contact;

/**
 * Update status request.
 */
public class UpdateStatusRequest extends DefaultRequest
{
    @SerializedName("status")
    public Integer status;

    @SerializedName("status_message")
    public String statusMessage;

    /**
     * Relies on enum order: reordering the Contact.Status constants changes the number sent.
     */
    public UpdateStatusRequest(@NonNull Contact.Status status)
    {
        this(status.ordinal());
    }
    public UpdateStatusRequest(@NonNull String statusMessage)
    {
        this.statusMessage = statusMessage;
    }
    private UpdateStatusRequest(Integer status)
    {
        this.status = status;
    }
}
