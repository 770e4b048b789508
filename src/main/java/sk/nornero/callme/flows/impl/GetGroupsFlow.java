/*
 * Fetches the group list from the service in the background and replaces the stored groups with
 * it. The flow has no delegate (Void), hands the result to the base class and then destroys
 * itself.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import sk.nornero.callme.data.ADAO;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.ServiceInterfaceFlow;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.io.DefaultRequest;
import sk.nornero.callme.services.io.GetGroupsResponse;

public class GetGroupsFlow extends ServiceInterfaceFlow<Void, DefaultRequest, GetGroupsResponse> {

  @Override
  protected GetGroupsResponse onBackground(@NonNull ServiceInterface serviceInterface,
                                           @Nullable DefaultRequest input) {
    GetGroupsResponse o = serviceInterface.getGroups();
    // Every group row is deleted before the bulk insert, so the table mirrors the response and
    // groups missing from it disappear locally. The delete runs only after getGroups has returned.
    contentResolver().delete(DataModel.URI_GROUPS, null, null);
    contentResolver().bulkInsert(DataModel.URI_GROUPS, ADAO.toContentValues(o.groups));
    return o;
  }

  @Override
  protected void onBackgroundDone(@Nullable DefaultRequest defaultRequest,
                                  @Nullable GetGroupsResponse o) {
    super.onBackgroundDone(defaultRequest, o);
    onDestroy();
  }
}
