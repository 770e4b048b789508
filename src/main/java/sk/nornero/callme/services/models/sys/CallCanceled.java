/*
 * Holds the id of the user whose call was canceled.
 */
package sk.nornero.callme.services.models.sys;

import android.support.annotation.NonNull;

public class CallCanceled {

    public String userId;

    public CallCanceled(@NonNull String userId) {
        this.userId = userId;
    }
}
