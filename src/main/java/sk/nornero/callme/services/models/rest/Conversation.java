/*
 * Represents one entry of the recent conversations list: a contact joined with its latest chat
 * message and a count of unread messages. bind reads the contact columns through the superclass,
 * then the chat and count columns on top of them.
 */
package sk.nornero.callme.services.models.rest;

import android.database.Cursor;

import sk.nornero.callme.utils.Colls;

/**
 * Class with extra implementation of Last chat message
 */
public class Conversation extends Contact {

   public static final String TABLE = "recents";

   public static final String UNREAD_COUNT = "unread_count";

   /**
    * Correlated subquery counting chats with read equal to 0 whose user_id equals the outer chat
    * row's user_id, returned as unread_count; three unread messages from one user give 3.
    */
   private static final String SELECT_INNER_UNREAD_COUNT = "(SELECT COUNT(*) FROM " + Chat.TABLE + " c WHERE c." +
           Chat.READ + " == 0 AND c." + Chat.USER_ID + " == " + Chat.TABLE + "." + Chat.USER_ID + ") as " + UNREAD_COUNT;

   public int unreadCount;
   public long timestamp;
   public String message;
   public String roomId;
   public transient Chat.Type type;

   // contact columns without the contact id, the row id comes from the chat
   public static final String[] PROJECTION =
           Colls.join(new String[] { Contact.TABLE + "." + PEER_ID, Contact.TABLE + "." + USERNAME,
                   Contact.TABLE + "." + DISPLAYNAME, Contact.TABLE + "." + PICT_50, Contact.TABLE + "." + PICT_200,
                   Contact.TABLE + "." + PICT, Contact.TABLE + "." + ONLINE, Contact.TABLE + "." + STATUS,
                   Contact.TABLE + "." + STATUS_MESSAGE, Contact.TABLE + "." + FAVORITE },
                   Chat.PROJECTION, new String[] { SELECT_INNER_UNREAD_COUNT, "MAX(" + Chat.TABLE + "." + Chat.TIMESTAMP + ")" });

   @Override
   public void bind(Cursor cursor) {
      super.bind(cursor);
      if (cursor != null) {
         this.unreadCount = bindInt(cursor, UNREAD_COUNT);
         this.timestamp = bindLong(cursor, Chat.TIMESTAMP);
         this.message = bindString(cursor, Chat.MESSAGE);
         this.roomId = bindString(cursor, Chat.ROOM_ID);
         // Needed because Contact.bind fills userId from the _id column, which in this projection
         // holds the chat timestamp; the chat's user_id column holds the real user id.
         this.userId = bindString(cursor, Chat.USER_ID);
         this.type = Chat.Type.resolve(bindInt(cursor, Chat.TYPE));
      }
   }
}
