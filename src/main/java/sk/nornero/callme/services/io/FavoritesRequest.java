/*
 * Request body carrying a user id under "user_id" together with a boolean flag.
 */
package sk.nornero.callme.services.io;

import com.google.gson.annotations.SerializedName;

/**
 * Favorites request.
 */
public class FavoritesRequest extends DefaultRequest
{
    @SerializedName("user_id")
    public String userId;

    /**
     * Private and without a setter, so it is fixed at construction and read back only through
     * getNewValue.
     */
    private boolean newValue;

    public boolean getNewValue() { return newValue; }

    public FavoritesRequest(String userId, boolean newValue)
    {
        this.userId = userId;
        this.newValue = newValue;
    }
}
