/*
 * Sends a friendship request to the server and reports the result to a delegate. On a non-null
 * response it emits PEER_REQUESTS_REFRESH for the requested user and PEER_FRIENDS_REFRESH over the
 * socket before the delegate is told. On failure the delegate gets both the Retrofit error and the
 * parsed error response. The flow destroys itself in both cases.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;

import sk.nornero.callme.flows.ServiceInterfaceFlow;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.io.CreateFriendshipRequest;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.StatusResponse;
import sk.nornero.callme.services.models.sys.PeerRequestsRefresh;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;

public class CreateFriendshipFlow
		extends ServiceInterfaceFlow<CreateFriendshipFlow.Delegate, CreateFriendshipRequest, StatusResponse> {

	public CreateFriendshipFlow(@NonNull final CreateFriendshipRequest input,
	                            @NonNull final CreateFriendshipFlow.Delegate delegate) {
		super(input);

		setDelegate(delegate);
	}

	@Override
	protected StatusResponse onBackground(@NonNull ServiceInterface serviceInterface,
	                                      @Nullable CreateFriendshipRequest input) {
		return serviceInterface.createFriendship(input);
	}

	@Override
	protected void onBackgroundDone(@Nullable CreateFriendshipRequest i, @Nullable StatusResponse o,
	                                @Nullable RetrofitError r, @Nullable ErrorResponse e) {
		Delegate delegate = getDelegate();

		// The refresh events go out even when no delegate is set.
		if (o != null) {
			// Reads userId from the input, so the input must be non-null here even though it is
			// marked nullable.
			SocketManager.get().emit(Events.PEER_REQUESTS_REFRESH, new PeerRequestsRefresh(i.userId));
			SocketManager.get().emit(Events.PEER_FRIENDS_REFRESH);
		}

		if (delegate != null) {
			if (o != null) {
				delegate.onCreateFriendshipSucceed(i.userId, o);
			} else {
				delegate.onCreateFriendshipFailed(i.userId, r, e);
			}
		}

		onDestroy();
	}

	public interface Delegate {

		public void onCreateFriendshipFailed(@NonNull final String userId,
		                                     @Nullable final RetrofitError error,
		                                     @Nullable final ErrorResponse errorResponse);

		public void onCreateFriendshipSucceed(@NonNull final String userId,
		                                      @NonNull final StatusResponse response);
	}

}
