/*
 * Specialises the background flow for a REST call. The background step looks up the
 * ServiceInterface and lets the subclass call it, and on completion any RetrofitError is read as
 * an ErrorResponse for the four-argument onBackgroundDone.
 */
package sk.nornero.callme.flows;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;

import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.ServiceLocator;
import sk.nornero.callme.services.io.DefaultRequest;
import sk.nornero.callme.services.io.DefaultResponse;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.utils.Log;

public abstract class ServiceInterfaceFlow<D, I extends DefaultRequest, O extends DefaultResponse> extends AsyncFlow<D, I, O> {

    private RetrofitError mError;

    public ServiceInterfaceFlow() {
    }

    public ServiceInterfaceFlow(@NonNull I inputs) {
        super(inputs);
    }

    @Override
    protected O onBackground(@Nullable I inputs) {
        try {
            return onBackground(ServiceLocator.get(ServiceInterface.class), inputs);
        } catch (Exception e) {
            Log.p(e);
            if (e instanceof RetrofitError)
                mError = (RetrofitError) e;
            return null;
        }
    }

    protected abstract O onBackground(@NonNull ServiceInterface service, @Nullable I input);

    @Override
    protected void onBackgroundDone(@Nullable I input, @Nullable O output) {
        try {
            // If no error was stored, or its body cannot be read as ErrorResponse, this throws and
            // the catch passes a null errorResponse; a successful call therefore arrives with
            // output set and both error arguments null.
            ErrorResponse er = (ErrorResponse) mError.getBodyAs(ErrorResponse.class);
            onBackgroundDone(input, output, mError, er);
        } catch (Exception e) {
            onBackgroundDone(input, output, mError, null);
        }
    }

    protected void onBackgroundDone(@Nullable I input, @Nullable O output, @Nullable RetrofitError error, @Nullable ErrorResponse errorResponse) {
    }
}
