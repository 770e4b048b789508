/*
 * Models one chat history entry, a text message or a call or presence event, as a row of the chats
 * table and as a Gson payload. Gson fills only timestamp and message because the other fields are
 * transient; setIncomingState completes such an entry, local entries come from the constructors
 * and stored ones come from bind. Type and Status are read back from integer columns by ordinal.
 */
package sk.nornero.callme.services.models.rest;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.google.gson.annotations.SerializedName;

import sk.nornero.callme.R;
import sk.nornero.callme.data.ADAO;
import sk.nornero.callme.utils.CvBuilder;
import sk.nornero.callme.utils.Strings;

public class Chat extends ADAO {
   public static final String TABLE = "chats";

   /**
    * The timestamp is kept in the _id column, so it also serves as the row's identifier.
    */
   public static final String TIMESTAMP = BaseColumns._ID;
   public static final String READ = "read";
   public static final String MESSAGE = "message";
   public static final String USER_ID = "user_id";
   public static final String ROOM_ID = "room_id";
   public static final String TYPE = "type";
   public static final String STATUS = "message_status";

   public static final String[] PROJECTION = { TABLE + "." + TIMESTAMP, TABLE + "." + READ,
           TABLE + "." + MESSAGE, TABLE + "." + USER_ID, TABLE + "." + ROOM_ID, TABLE + "." + TYPE, TABLE + "." + STATUS };

   public enum Status {
      SENT, NOT_SENT, RECEIVED, NOT_RECEIVED;

      /**
       * Indexes values() by the stored ordinal, so reordering the constants changes the meaning of
       * existing rows; a value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
       */
      public static Status resolve(int ordinal) {
         return Status.values()[ordinal];
      }
   }

   public enum Type {
      INCOMING, OUTGOING,
      ONLINE(R.string.user_came_online), OFFLINE(R.string.user_went_offline),
      MISSED_INCOMING(R.string.missed_call, R.drawable.missed_call),
      MISSED_OUTGOING(R.string.missed_call_outgoing, R.drawable.missed_call),
      IN_PROGRESS_AUDIO(R.string.you_were_in_call, R.drawable.you_were_in_call),
      IN_PROGRESS_VIDEO(R.string.you_were_in_call, R.drawable.you_were_in_video_call);

      /**
       * -1 marks an absent resource; hasIconRes and hasTextRes test against it.
       */
      private int mIconRes = -1;
      private int mTextRes = -1;

      Type() {
      }

      Type(@StringRes int textRes) {
         this();
         mTextRes = textRes;
      }

      Type(@StringRes int textRes, @DrawableRes int iconRes) {
         this(textRes);
         mIconRes = iconRes;
      }

      public boolean hasIconRes() {
         return mIconRes != -1;
      }

      @DrawableRes
      public int getIconRes() {
         return mIconRes;
      }

      public boolean hasTextRes() { return mTextRes != -1;}

      @StringRes
      public int getTextRes() { return mTextRes;}

      /**
       * Same ordinal lookup as Status.resolve over eight constants, so 3 gives OFFLINE and 4 gives
       * MISSED_INCOMING.
       */
      public static Type resolve(int ordinal) {
         return Type.values()[ordinal];
      }
   }

   @SerializedName("timestamp") public long timestamp;
   @SerializedName("message") public String message;
   public transient boolean read;
   public transient String userId;
   public transient String roomId;
   public transient Type type;
   public transient Status status;

   public Chat() {
   }

   /**
    * Builds a locally composed outgoing message that is marked read and not yet sent, stamped by
    * Strings.timestamp.
    */
   public Chat(@NonNull String msg, @NonNull String userId, @NonNull String roomId) {
      timestamp = Strings.timestamp();
      read = true;
      this.message = msg;
      this.userId = userId;
      this.roomId = roomId;
      this.type = Type.OUTGOING;
      this.status = Status.NOT_SENT;
   }

   public Chat(@NonNull String userId, Type type) {
      this(userId, System.currentTimeMillis(), type);
   }

   public Chat(@NonNull String userId, long timestamp, Type type) {
      this(userId, timestamp, type, true);
   }

   /**
    * The chained constructor first sets read to true, so this assignment must come after it to
    * take effect.
    */
   public Chat(@NonNull String userId, Type type, boolean read) {
      this(userId, type);
      this.read = read;
   }

   /**
    * Every event entry gets status RECEIVED, so isResendable is false for it.
    */
   public Chat(@NonNull String userId, long timestamp, Type type, boolean read) {
      this.timestamp = timestamp;
      this.read = read;
      this.userId = userId;
      this.type = type;
      this.status = Status.RECEIVED;
   }

   /**
    * Completes an entry built by Gson, whose transient fields are unset, as an unread incoming
    * message.
    */
   public void setIncomingState(@NonNull String userId, @NonNull String roomId) {
      this.userId = userId;
      this.roomId = roomId;
      this.read = false;
      this.type = Type.INCOMING;
      this.status = Status.RECEIVED;
   }

   @Override
   public void bind(Cursor cursor) {
      super.bind(cursor);
      if (cursor != null) {
         this.timestamp = bindLong(cursor, TIMESTAMP);
         this.read = bindBoolean(cursor, READ);
         this.message = bindString(cursor, MESSAGE);
         this.userId = bindString(cursor, USER_ID);
         this.roomId = bindString(cursor, ROOM_ID);
         this.type = Type.resolve(bindInt(cursor, TYPE));
         this.status = Status.resolve(bindInt(cursor, STATUS));
      }
   }

   /**
    * True only for outgoing messages whose delivery failed or has not happened: OUTGOING with
    * NOT_SENT qualifies, but OUTGOING with SENT or any INCOMING entry does not.
    */
   public boolean isResendable() {
      return type == Type.OUTGOING && (status == Status.NOT_SENT || status == Status.NOT_RECEIVED);
   }

   /**
    * Writes the same seven columns that bind reads, so adding a column needs changes here, in bind
    * and in PROJECTION.
    */
   @Override
   protected CvBuilder getContentValues(@NonNull CvBuilder cv) {
      return cv.put(TIMESTAMP, timestamp)
              .put(READ, read)
              .put(MESSAGE, message)
              .put(USER_ID, userId)
              .put(TYPE, type)
              .put(STATUS, status)
              .put(ROOM_ID, roomId);
   }
}
