/*
 * Asks the service to end the friendship with one user and reports the outcome. onBackground makes
 * the destroyFriendship call off the main thread. onBackgroundDone then gets either the friends
 * response or the Retrofit error and error body. On success it emits socket events asking for
 * refreshed peer requests and friends. It then calls the delegate's success or failure method with
 * the request's user id and destroys the flow.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;

import sk.nornero.callme.flows.ServiceInterfaceFlow;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.GetFriendsResponse;
import sk.nornero.callme.services.io.UserIdRequest;
import sk.nornero.callme.services.models.sys.PeerRequestsRefresh;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;

public class DestroyFriendshipFlow
    extends ServiceInterfaceFlow<DestroyFriendshipFlow.Delegate, UserIdRequest, GetFriendsResponse> {

  public interface Delegate {

    void onDestroyFriendshipSucceed(@NonNull String userId,
                                    @NonNull GetFriendsResponse o);

    void onDestroyFriendshipFailed(@NonNull String userId,
                                   @Nullable RetrofitError error,
                                   @Nullable ErrorResponse response);
  }

  public DestroyFriendshipFlow(@NonNull UserIdRequest input,
                               @NonNull Delegate delegate) {
    super(input);
    setDelegate(delegate);
  }

  @Override
  protected GetFriendsResponse onBackground(@NonNull ServiceInterface serviceInterface,
                                            @Nullable UserIdRequest input) {
    return serviceInterface.destroyFriendship(input);
  }

  @Override
  protected void onBackgroundDone(@Nullable UserIdRequest input,
                                  @Nullable GetFriendsResponse o,
                                  @Nullable RetrofitError error,
                                  @Nullable ErrorResponse response) {
    Delegate delegate = getDelegate();
    // The refresh events go out only for a non-null response, and before the delegate check, so
    // they are sent even when no delegate is set.
    if (o != null) {
      SocketManager.get().emit(Events.PEER_REQUESTS_REFRESH, new PeerRequestsRefresh(input.userId));
      SocketManager.get().emit(Events.PEER_FRIENDS_REFRESH);
    }
    if (delegate != null) {
      if (o != null) {
        delegate.onDestroyFriendshipSucceed(input.userId, o);
      } else {
        delegate.onDestroyFriendshipFailed(input.userId, error, response);
      }
    }
    // The flow is destroyed after both outcomes, so it runs once whether or not the call
    // succeeded.
    onDestroy();
  }

}
