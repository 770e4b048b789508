/*
 * Reads a form description whose "fields" object holds the registration form's token entry;
 * getToken walks fields, then tokenRegForm, then value to return the token string.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Get CSRF token response.
 */
public class GetCsrfTokenResponse extends DefaultResponse
{
    @SerializedName("fields")
    public Fields fields;

    /**
     * Neither level is checked, so a reply lacking "fields" or the token entry throws
     * NullPointerException here.
     */
    public String getToken()
    {
        return this.fields.tokenRegForm.value;
    }

    public static final class Fields
    {
        @SerializedName("fos_user_registration_form[_token]")
        public Field tokenRegForm;
    }

    public static final class Field
    {
        @SerializedName("value")
        public String value;
    }
}
