/*
 * Profile edit payload with ten text fields sent under camelCase JSON keys, unlike the snake_case
 * keys of the responses. It does not extend DefaultRequest, so code typed to that base class
 * cannot accept it.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Update profile request.
 */
public class UpdateProfileRequest
{
    @SerializedName("realName")
    public String realName;

    @SerializedName("realMiddleName")
    public String realMiddleName;

    @SerializedName("realSurname")
    public String realSurname;

    @SerializedName("emailAlternative")
    public String emailAlternative;

    @SerializedName("addressLine1")
    public String addressLine1;

    @SerializedName("addressLine2")
    public String addressLine2;

    @SerializedName("zip")
    public String zip;

    @SerializedName("city")
    public String city;

    @SerializedName("state")
    public String state;

    @SerializedName("country")
    public String country;

    /**
     * Leaves every field null so the object can be filled field by field, since all fields are
     * public.
     */
    public UpdateProfileRequest(){}

    /**
     * Arguments are assigned in declaration order; all are Strings, so swapping two positions
     * still compiles without warning.
     */
    public UpdateProfileRequest(String realName, String realMiddleName, String realSurname, String emailAlternative,
                                String addressLine1, String addressLine2, String zip,
                                String city, String state, String country)
    {
        this.realName = realName;
        this.realMiddleName = realMiddleName;
        this.realSurname = realSurname;
        this.emailAlternative = emailAlternative;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.zip = zip;
        this.city = city;
        this.state = state;
        this.country = country;
    }
}
