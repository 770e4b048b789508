/*
 * Changes the user's status message on the server, then broadcasts it to peers over the socket and
 * tells the delegate whether both steps worked, ending the flow either way.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;

import sk.nornero.callme.flows.ServiceInterfaceFlow;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.UpdateStatusRequest;
import sk.nornero.callme.services.io.UpdateStatusResponse;
import sk.nornero.callme.services.models.sys.PeerStatusMessage;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;

public class UpdatePeerStatusMessageFlow
        extends ServiceInterfaceFlow<UpdatePeerStatusMessageFlow.Delegate, UpdateStatusRequest, UpdateStatusResponse> {

    public interface Delegate {

        void onUpdateStatusMessageSucceed(String statusMessage);

        void onUpdateStatusMessageFailed();

    }

    public UpdatePeerStatusMessageFlow(@NonNull UpdateStatusRequest input, @NonNull Delegate delegate) {
        super(input);
        setDelegate(delegate);
    }

    @Override
    protected UpdateStatusResponse onBackground(@NonNull ServiceInterface serviceInterface, @Nullable UpdateStatusRequest input) {
        // This uses the same updateStatus endpoint and request type as the presence change; only
        // the response field read afterwards differs.
        return serviceInterface.updateStatus(input);
    }

    @Override
    protected void onBackgroundDone(
            @Nullable UpdateStatusRequest i,
            @Nullable UpdateStatusResponse o,
            @Nullable RetrofitError retrofitError,
            @Nullable ErrorResponse errorResponse) {
        Delegate delegate = getDelegate();

        // Emit runs only when the server answered. The text broadcast and reported is the server's
        // statusMessage, not the requested one, and a false emit result counts as failure.
        if ((o != null) && SocketManager.get().emit(Events.PEER_STATUS_MESSAGE, new PeerStatusMessage(o.statusMessage))) {
            if (delegate != null) {
                delegate.onUpdateStatusMessageSucceed(o.statusMessage);
            }
        } else {
            // No error details reach the delegate; the RetrofitError and ErrorResponse arguments
            // go unused here.
            if (delegate != null) {
                delegate.onUpdateStatusMessageFailed();
            }
        }

        onDestroy();
    }

}
