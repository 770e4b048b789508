/*
 * Sends a favorite change for one contact to the server, mirrors it into the local contacts table,
 * and reports the outcome to the delegate before ending the flow.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.ServiceInterfaceFlow;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.io.DefaultResponse;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.FavoritesRequest;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.utils.CvBuilder;

public class UpdateFavoritesFlow extends ServiceInterfaceFlow<UpdateFavoritesFlow.Delegate, FavoritesRequest, DefaultResponse> {

    public interface Delegate {

        void onUpdateFavoriteSucceed(@NonNull String userId);

        void onUpdateFavoriteFailed(@Nullable ErrorResponse errorResponse);

    }

    public UpdateFavoritesFlow(@NonNull FavoritesRequest input, @NonNull Delegate delegate) {
        super(input);
        setDelegate(delegate);
    }

    @Override
    protected DefaultResponse onBackground(@NonNull ServiceInterface serviceInterface, @Nullable FavoritesRequest input) {
        // The server reply is not read; if this call throws, the local update below is skipped.
        serviceInterface.updateFavorites(input);

        // The contact row is addressed by user id; for example, user id u1 updates URI_CONTACTS/u1
        // with the requested new value.
        contentResolver().update(DataModel.URI_CONTACTS.buildUpon().appendPath(input.userId).build(),
                CvBuilder.get()
                        .put(Contact.FAVORITE, input.getNewValue())
                        .build(),
                null,
                null);

        // A fresh response object serves only as a success marker, since onBackgroundDone checks
        // just that the result is non-null.
        return new DefaultResponse();
    }

    @Override
    protected void onBackgroundDone(
            @Nullable FavoritesRequest i,
            @Nullable DefaultResponse o,
            @Nullable RetrofitError r,
            @Nullable ErrorResponse e) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            if (o != null) {
                delegate.onUpdateFavoriteSucceed(i.userId);
            } else {
                delegate.onUpdateFavoriteFailed(e);
            }
        }
        // The flow ends after reporting, whether it succeeded or failed, and also when no delegate
        // is set.
        onDestroy();
    }

}
