/*
 * Deletes a conversation. The background step removes every chat row with the conversation's user
 * id and room id, then the done step drops the matching room session from the session registry and
 * ends the flow.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.AsyncFlow;
import sk.nornero.callme.services.models.rest.Conversation;

/**
 * Flow for deleting conversation.
 */
public class DeleteConversationFlow extends AsyncFlow<Void, Conversation, Conversation> {

	/**
	 * Constructor which sets {@link Conversation} for deleting
	 *
	 * @param conversation {@link Conversation} to delete
	 */
	public DeleteConversationFlow(@NonNull final Conversation conversation) {
		super(conversation);
	}

	@Override
	protected Conversation onBackground(@Nullable Conversation inputs) {
		contentResolver().delete(
				DataModel.URI_CHATS, "user_id == ? AND room_id == ?", new String[] {
						inputs.userId, inputs.roomId });
		return inputs;
	}

	@Override
	protected void onBackgroundDone(@Nullable Conversation conversation, @Nullable Conversation o) {
		// Uses the input conversation; the output is the same object returned by onBackground.
		sessions().remove(conversation.roomId, conversation.userId);
		onDestroy();
	}
}
