/*
 * Applies a group change on the server, either a rename or a membership change for one user, then
 * mirrors the result into the local groups and group-contacts tables. Whether input.groupName
 * passes Strings.notNull decides the kind of change. That test picks both the local writes in
 * onBackground and the success callback that onBackgroundDone calls.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.ServiceInterfaceFlow;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.UpdateGroupRequest;
import sk.nornero.callme.services.io.UpdateGroupResponse;
import sk.nornero.callme.services.models.rest.Group;
import sk.nornero.callme.services.models.rest.GroupsContacts;
import sk.nornero.callme.utils.CvBuilder;
import sk.nornero.callme.utils.Strings;

public class UpdateGroupFlow extends ServiceInterfaceFlow<UpdateGroupFlow.Delegate, UpdateGroupRequest, UpdateGroupResponse> {

    public interface Delegate {

        void onUpdateGroupNameSucceed(@NonNull String groupName, int groupId);

        void onUpdateGroupUserSucceed(@NonNull String userId, int groupId);

        void onUpdateGroupFailed(@Nullable ErrorResponse errorResponse);

    }

    public UpdateGroupFlow(@NonNull UpdateGroupRequest input, @NonNull Delegate delegate) {
        super(input);
        setDelegate(delegate);
    }

    @Override
    protected UpdateGroupResponse onBackground(@NonNull ServiceInterface serviceInterface, @Nullable UpdateGroupRequest input) {
        UpdateGroupResponse r = serviceInterface.updateGroup(input);

        // The server's name and size are written first, so the row matches the server's view even
        // for a membership-only change.
        contentResolver().update(DataModel.URI_GROUPS.buildUpon().appendPath(Integer.toString(input.groupId)).build(),
                CvBuilder.get()
                        .put(Group.NAME, r.group.name)
                        .put(Group.SIZE, r.group.size)
                        .build(),
                null,
                null);

        if (Strings.notNull(input.groupName)) {
            // For a rename, the requested name then overwrites the name just copied from the
            // response.
            contentResolver().update(DataModel.URI_GROUPS.buildUpon().appendPath(Integer.toString(input.groupId)).build(),
                    CvBuilder.get()
                            .put(Group.NAME, input.groupName)
                            .build(),
                    null,
                    null);
        } else if (r.group.member) {
            // For a membership change, the server's member flag decides the local row: true adds a
            // group-contact link for the user.
            contentResolver().insert(DataModel.URI_GROUPS_CONTACTS,
                    CvBuilder.get()
                            .put(GroupsContacts.GROUP_ID, input.groupId)
                            .put(GroupsContacts.USER_ID, input.userId)
                            .build());
        } else {
            // False removes the link; for example, groupId 7 and userId u1 delete rows where
            // group_id is 7 and user_id is u1.
            contentResolver().delete(DataModel.URI_GROUPS_CONTACTS,
                    "group_id = ? AND user_id = ?",
                    new String[] {Integer.toString(input.groupId), input.userId});
        }

        return r;
    }

    @Override
    protected void onBackgroundDone(
            @Nullable UpdateGroupRequest i,
            @Nullable UpdateGroupResponse o,
            @Nullable RetrofitError r,
            @Nullable ErrorResponse e) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            if (o != null) {
                // This is the same test as in onBackground, so the callback matches the kind of
                // change that was applied.
                if (Strings.notNull(i.groupName)) {
                    delegate.onUpdateGroupNameSucceed(i.groupName, i.groupId);
                } else {
                    delegate.onUpdateGroupUserSucceed(i.userId, i.groupId);
                }
            } else {
                // Only the parsed error response is passed on; the RetrofitError r is not
                // reported.
                delegate.onUpdateGroupFailed(e);
            }
        }
        onDestroy();
    }

}
