/*
 * Deletes a group on the server, then its local row under the groups URI, and reports to a
 * delegate. Success passes the request's group id and failure passes the error response. The flow
 * destroys itself either way.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.ServiceInterfaceFlow;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.io.DeleteGroupRequest;
import sk.nornero.callme.services.io.DeleteGroupResponse;
import sk.nornero.callme.services.io.ErrorResponse;

public class DeleteGroupFlow
		extends ServiceInterfaceFlow<DeleteGroupFlow.Delegate, DeleteGroupRequest, DeleteGroupResponse> {

	public DeleteGroupFlow(@NonNull final DeleteGroupRequest input,
	                       @NonNull final DeleteGroupFlow.Delegate delegate) {
		super(input);

		setDelegate(delegate);
	}

	@Override
	protected DeleteGroupResponse onBackground(@NonNull ServiceInterface serviceInterface,
	                                           @Nullable DeleteGroupRequest input) {
		DeleteGroupResponse r = serviceInterface.deleteGroup(input);

		// Runs only after deleteGroup has returned; if that call throws, this step is skipped and
		// the local row stays.
		contentResolver().delete(DataModel.URI_GROUPS.buildUpon()
				.appendPath(Integer.toString(input.groupId))
				.build(), null, null);

		return r;
	}

	@Override
	protected void onBackgroundDone(@Nullable DeleteGroupRequest i, @Nullable DeleteGroupResponse o,
	                                @Nullable RetrofitError r, @Nullable ErrorResponse e) {
		Delegate delegate = getDelegate();
		if (delegate != null) {
			if (o != null) {
				// The id comes from the request; the response is only checked for being non-null.
				delegate.onDeleteGroupSucceed(i.groupId);
			} else {
				delegate.onDeleteGroupFailed(e);
			}
		}

		onDestroy();
	}

	public interface Delegate {

		void onDeleteGroupSucceed(final int groupId);

		void onDeleteGroupFailed(final ErrorResponse error);
	}

}
