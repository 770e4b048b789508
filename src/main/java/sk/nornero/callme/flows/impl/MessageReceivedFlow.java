/*
 * Sends a receipt for an incoming chat message over the socket, stores the message locally and
 * then ends itself.
 */
package sk.nornero.callme.flows.impl;

import android.support.annotation.NonNull;

import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.BaseFlow;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.sys.MessageReceived;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;

public class MessageReceivedFlow extends BaseFlow {

  private Chat mChat;

  public MessageReceivedFlow(@NonNull Chat chat) {
    mChat = chat;
  }

  @Override
  public void onStart() {
    // The chat is inserted only if the receipt emit returns true, so a message is saved only once
    // its receipt went out. The flow is destroyed in both cases.
    boolean receiptSent = SocketManager.get().emit(Events.MESSAGE_RECEIVED,
        new MessageReceived(mChat.userId,
            mChat.timestamp));
    if(receiptSent) {
      contentResolver().insert(DataModel.URI_CHATS, mChat.getContentValues());
    }
    onDestroy();
  }

  @Override
  protected void onTimeout() {
    onDestroy();
  }
}
