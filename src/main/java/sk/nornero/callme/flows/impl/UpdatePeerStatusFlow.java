/*
 * Changes the user's presence status on the server, then broadcasts the resulting status to peers
 * over the socket and tells the delegate whether both steps worked.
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
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.sys.PeerStatus;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;

public class UpdatePeerStatusFlow
        extends ServiceInterfaceFlow<UpdatePeerStatusFlow.Delegate, UpdateStatusRequest, UpdateStatusResponse> {

    public interface Delegate {

        void onUpdateStatusSucceed(Contact.Status status);

        void onUpdateStatusFailed();

    }

    public UpdatePeerStatusFlow(@NonNull UpdateStatusRequest input, Delegate delegate) {
        super(input);
        setDelegate(delegate);
    }

    @Override
    protected UpdateStatusResponse onBackground(@NonNull ServiceInterface serviceInterface, @Nullable UpdateStatusRequest input) {
        // Only the server call happens here; the socket broadcast waits for onBackgroundDone.
        return serviceInterface.updateStatus(input);
    }

    @Override
    protected void onBackgroundDone(
            @Nullable UpdateStatusRequest i,
            @Nullable UpdateStatusResponse o,
            @Nullable RetrofitError retrofitError,
            @Nullable ErrorResponse errorResponse) {
        Delegate delegate = getDelegate();

        // Because of short-circuiting, emit runs only after a server response, and success also
        // needs emit to return true. The status sent and reported comes from the response through
        // Contact.Status.resolve, not from the request.
        if ((o != null) && SocketManager.get().emit(Events.PEER_STATUS, new PeerStatus(Contact.Status.resolve(o.status)))) {
            // The delegate is not annotated as non-null, so each callback is guarded.
            if (delegate != null) {
                delegate.onUpdateStatusSucceed(Contact.Status.resolve(o.status));
            }
        } else {
            if (delegate != null) {
                delegate.onUpdateStatusFailed();
            }
        }

        onDestroy();
    }

}
