/*
 * Creates a group on the server, stores it locally and reports the outcome to a delegate. The
 * background step calls createGroup and inserts the returned group into the groups content URI
 * under its numeric id. The done step builds a Group from the response for the delegate, or passes
 * the error response on failure, then destroys the flow.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.ServiceInterfaceFlow;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.io.CreateGroupRequest;
import sk.nornero.callme.services.io.CreateGroupResponse;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.models.rest.Group;

public class AddGroupFlow
		extends ServiceInterfaceFlow<AddGroupFlow.Delegate, CreateGroupRequest, CreateGroupResponse> {

	public AddGroupFlow(@NonNull final CreateGroupRequest input, @NonNull final AddGroupFlow.Delegate delegate) {
		super(input);

		setDelegate(delegate);
	}

	@Override
	protected CreateGroupResponse onBackground(@NonNull ServiceInterface serviceInterface,
	                                           @Nullable CreateGroupRequest input) {
		CreateGroupResponse cgr = serviceInterface.createGroup(input);

		final Group g = new Group(cgr.groupId, cgr.groupName);
		// Runs only after createGroup has returned; e.g. group id 7 is written to the groups URI
		// with the extra path segment "7".
		contentResolver().insert(DataModel.URI_GROUPS.buildUpon()
				.appendPath(Integer.toString(cgr.groupId))
				.build(), g.getContentValues());

		return cgr;
	}

	@Override
	protected void onBackgroundDone(@Nullable CreateGroupRequest i, @Nullable CreateGroupResponse o,
	                                @Nullable RetrofitError e, @Nullable ErrorResponse er) {
		Delegate delegate = getDelegate();
		if (delegate != null) {
			if (o != null) {
				delegate.onGroupAdded(new Group(o.groupId, o.groupName));
			} else {
				delegate.onGroupAddFailed(er);
			}
		}

		// The flow ends whether or not a delegate is set.
		onDestroy();
	}

	public interface Delegate {
		void onGroupAdded(@NonNull final Group g);

		void onGroupAddFailed(@Nullable final ErrorResponse error);
	}

}
