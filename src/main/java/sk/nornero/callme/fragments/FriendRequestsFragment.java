/*
 * Shows incoming and outgoing friend requests in an expandable list and lets the user confirm,
 * decline or cancel them. Every refresh starts a FriendshipsFetcher task that fetches each request
 * list, and then the users behind its ids, off the main thread. The task publishes each list to
 * the adapter separately. Refreshes run on resume, on a PeerRequestsRefresh event and after any
 * successful friendship flow. The adapter's row callbacks start those flows with this fragment as
 * delegate, and failures only show the server's message.
 */
package sk.nornero.callme.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.ToolbarFragment;
import sk.nornero.callme.adapters.FriendsExpandableAdapter;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.flows.impl.CreateFriendshipFlow;
import sk.nornero.callme.flows.impl.DestroyFriendshipFlow;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.io.CreateFriendshipRequest;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.GetFriendRequestsResponse;
import sk.nornero.callme.services.io.GetFriendsResponse;
import sk.nornero.callme.services.io.StatusResponse;
import sk.nornero.callme.services.io.UserIdRequest;
import sk.nornero.callme.services.models.rest.Friend;
import sk.nornero.callme.services.models.sys.PeerRequestsRefresh;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;

public class FriendRequestsFragment extends ToolbarFragment implements
        FriendsExpandableAdapter.RequestsListener,
        CreateFriendshipFlow.Delegate,
        DestroyFriendshipFlow.Delegate {

    @Bind(android.R.id.list)
    ExpandableListView mExpandableListOfRequests;

    /**
     * Created in onViewCreated; the fetch task writes both request lists into it from
     * onProgressUpdate.
     */
    private FriendsExpandableAdapter mFriendsExpandableAdapter;

    public static FriendRequestsFragment newInstance() {
        return new FriendRequestsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend_requests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mFriendsExpandableAdapter = new FriendsExpandableAdapter(getActivity(), this);
        mExpandableListOfRequests.setAdapter(mFriendsExpandableAdapter);
    }

    @Override
    protected void performRequest(ServiceInterface serviceInterface) {
        // Each call creates a new task because an AsyncTask can be executed only once.
        new FriendshipsFetcher().execute(serviceInterface);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the fragment resumes, by which point onViewCreated has created the
        // adapter.
        performRequest(getServiceInterface());
    }

    public void onEventMainThread(PeerRequestsRefresh event) {
        performRequest(getServiceInterface());
    }

    /**
     * Carries one fetched list to the main thread. Type 0 marks incoming requests and type 1
     * outgoing ones, which the adapter shows as pending.
     */
    private static class FriendsData {
        public int type;
        public List<Friend> friends;

        public FriendsData(int type, List<Friend> friends) {
            this.type = type;
            this.friends = friends;
        }
    }


    public class FriendshipsFetcher extends AsyncTask<ServiceInterface, FriendsData, Void> {

        @Override
        protected Void doInBackground(ServiceInterface... params) {
            ServiceInterface serviceInterface = params[0];
            // The two fetches sit in separate try blocks, so a failure on incoming requests still
            // lets outgoing ones load. A failed fetch publishes nothing, so the adapter keeps its
            // previous list for that type.
            try {
                publishProgress(new FriendsData(0, fetchFriendsDetail(serviceInterface.getIncomingRequests(), serviceInterface)));
            } catch (Exception e) {
                Log.p(e);
            }

            try {
                publishProgress(new FriendsData(1, fetchFriendsDetail(serviceInterface.getOutgoingRequests(), serviceInterface)));
            } catch (Exception e) {
                Log.p(e);
            }

            return null;
        }

        private List<Friend> fetchFriendsDetail(GetFriendRequestsResponse response, ServiceInterface serviceInterface) {
            List<Friend> friends;
            // A null response, or ids that fail Strings.isValid, yield an empty list, which clears
            // that section rather than leaving stale rows. Otherwise one lookupUsers call turns
            // the ids into Friend objects.
            if (response != null && Strings.isValid(response.ids)) {
                friends = serviceInterface.lookupUsers(response.ids);
            } else {
                friends = new ArrayList<>();
            }

            return friends;
        }

        @Override
        protected void onProgressUpdate(FriendsData... values) {
            FriendsData data = values[0];
            // Runs on the main thread, so the adapter can be touched here; only the incoming count
            // is passed on for display.
            if (data.type == 0) {
                mFriendsExpandableAdapter.setIncomingRequests(data.friends);
                showNumberOfIncomingRequests(data.friends.size());
            } else if (data.type == 1) {
                mFriendsExpandableAdapter.setPendingRequests(data.friends);
            }
        }
    }

    @Override
    public void onConfirmIncomingRequest(int groupPosition, int childPosition, Friend friend) {
        // Confirming creates the friendship for the requesting user's id, and the outcome arrives
        // in onCreateFriendshipSucceed or onCreateFriendshipFailed.
        FlowManager.get().factory().createFriendship(new CreateFriendshipRequest(friend.id), this).onStart();
    }

    @Override
    public void onDeclineIncomingRequest(int groupPosition, int childPosition, Friend friend) {
        // Declining an incoming request and cancelling an outgoing one send the same destroy
        // request for the other user's id.
        FlowManager.get().factory().destroyFriendship(new UserIdRequest(friend.id), this).onStart();
    }

    @Override
    public void onCancelPendingRequest(int groupPosition, int childPosition, Friend friend) {
        FlowManager.get().factory().destroyFriendship(new UserIdRequest(friend.id), this).onStart();
    }

    @Override
    public void onCreateFriendshipSucceed(@NonNull String userId, @NonNull StatusResponse response) {
        Log.p(this, "onCreateFriendshipSucceed");
        // Reloads both lists from the server rather than editing the adapter in place.
        performRequest(getServiceInterface());
    }

    @Override
    public void onCreateFriendshipFailed(@NonNull String userId, @Nullable RetrofitError retrofitError, @Nullable ErrorResponse errorResponse) {
        Log.p(this, "onCreateFriendshipFailed");
        // A failure without an error body shows nothing, and the lists are not reloaded.
        if (errorResponse != null) {
            toast(errorResponse.message);
        }
    }

    @Override
    public void onDestroyFriendshipSucceed(@NonNull String userId, @NonNull GetFriendsResponse response) {
        Log.p(this, "onDestroyFriendshipSucceed");
        performRequest(getServiceInterface());
    }

    @Override
    public void onDestroyFriendshipFailed(@NonNull String userId, @Nullable RetrofitError retrofitError, @Nullable ErrorResponse errorResponse) {
        Log.p(this, "onDestroyFriendshipFailed");
        if (errorResponse != null) {
            toast(errorResponse.message);
        }
    }
}
