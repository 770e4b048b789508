/*
 * Marks every stored chat row of one user as read, running the update in AsyncFlow's background
 * step and destroying the flow when it is done.
 */
package sk.nornero.callme.flows.impl;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.AsyncFlow;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.utils.CvBuilder;

public class MessagesReadFlow extends AsyncFlow<Void, String, Void> {

  public MessagesReadFlow(@NonNull String userId) {
    super(userId);
  }

  @Override
  protected Void onBackground(@Nullable String inputs) {
    ContentValues contentValues = CvBuilder.get()
        .put(Chat.READ, true)
        .build();

    // The selection binds the user id passed to the constructor as its single argument, so other
    // users' rows are untouched. The returned row count is not used.
    contentResolver().update(DataModel.URI_CHATS,
        contentValues, "chats.user_id == ?",
        new String[]{inputs});
    return null;
  }

  @Override
  protected void onBackgroundDone(@Nullable String s, @Nullable Void o) {
    onDestroy();
  }
}
