package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.AsyncFlow;
import sk.nornero.callme.services.models.rest.Chat;

/**
 * Flow for deleting message.
 */
public class DeleteMessageFlow extends AsyncFlow<Void, Chat, Chat> {

	/**
	 * Constructor which sets {@link Chat} for deleting
	 *
	 * @param chat {@link Chat} to delete
	 */
	public DeleteMessageFlow(@NonNull final Chat chat) {
		super(chat);
	}

	@Override
	protected Chat onBackground(@Nullable final Chat chat) {
		// A chat row is addressed by its timestamp, so timestamp 12345 deletes URI_CHATS/12345.
		contentResolver().delete(
				DataModel.URI_CHATS.buildUpon()
						.appendPath(Long.toString(chat.timestamp))
						.build(), null, null);
		return chat;
	}

	@Override
	protected void onBackgroundDone(@Nullable final Chat chat, @Nullable Chat o) {
		// Nothing is reported back; the flow just ends.
		onDestroy();
	}
}
