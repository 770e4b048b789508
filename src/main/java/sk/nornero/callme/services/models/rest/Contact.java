/*
 * Models a user contact that Gson reads from the server, that is stored in the contacts table, and
 * that is passed between Android components as a Parcelable. The user id is kept in the _id
 * column, and equality and hashing rest on it alone, so subclasses compare the same way. The
 * presence shown to the user comes from getStatus, which combines the online flag with the numeric
 * status. bind, getContentValues and PROJECTION share one set of column constants, while
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package sk.nornero.callme.services.models.rest;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import sk.nornero.callme.R;
import sk.nornero.callme.data.ADAO;
import sk.nornero.callme.utils.CvBuilder;
import sk.nornero.callme.utils.Strings;

public class Contact extends ADAO implements Parcelable {

   public static final String TABLE = "contacts";

   /** db */
   public static final String USER_ID = BaseColumns._ID;
   public static final String PEER_ID = "peer_id";
   public static final String USERNAME = "username";
   public static final String DISPLAYNAME = "display_name";
   public static final String PICT_50 = "profile_picture_50";
   public static final String PICT_200 = "profile_picture_200";
   public static final String PICT = "profile_picture";
   public static final String ONLINE = "online";
   public static final String STATUS = "contact_status";
   public static final String STATUS_MESSAGE = "status_message";
   public static final String FAVORITE = "favorite";

   public static final String[] PROJECTION = { TABLE + "." + USER_ID, TABLE + "." + PEER_ID,
           TABLE + "." + USERNAME, TABLE + "." + DISPLAYNAME,
           TABLE + "." + PICT_50, TABLE + "." + PICT_200, TABLE + "." + PICT,
           TABLE + "." + ONLINE, TABLE + "." + STATUS, TABLE + "." + STATUS_MESSAGE, TABLE + "." + FAVORITE};

   public enum Status {
      ONLINE(R.drawable.status_online_green, R.string.online),
      AWAY(R.drawable.status_away, R.string.away),
      BUSY(R.drawable.status_do_not_disturb_red, R.string.busy),
      OFFLINE(R.drawable.status_not_online, R.string.offline);

      @DrawableRes
      private int iconRes;
      @StringRes
      private int statusRes;

      Status(@DrawableRes int iconRes, @StringRes int statusRes) {
         this.iconRes = iconRes;
         this.statusRes = statusRes;
      }

      public int getIconRes() {
         return iconRes;
      }

      public int getStatusRes() {
         return statusRes;
      }

      /**
       * Only 0 to 2 index the constants directly; any other value, negatives included, yields
       * OFFLINE, so resolve(1) is AWAY and resolve(7) is OFFLINE.
       */
      public static Status resolve(int status) {
         return status >= 0 && status <= 2 ? Status.values()[status] : OFFLINE;
      }
   }

   /**
    * Evaluates to Contact_BUNDLE, from the simple class name plus the suffix.
    */
   public static final String BUNDLE = Contact.class.getSimpleName() + "_BUNDLE";

   /**
    * The JSON names differ from the column names, for example displayname against the display_name
    * column, so a rename must keep both mappings.
    */
   @SerializedName("user_id") public String userId;
   @SerializedName("peer_id") public String peerId;
   @SerializedName("username") public String username;
   @SerializedName("displayname") public String displayName;
   @SerializedName("profilepic_50") public String profilePic50;
   @SerializedName("profilepic_200") public String profilePic200;
   @SerializedName("profilepic") public String profilePic;
   @SerializedName("online") public boolean online;
   /**
    * Group ids arrive as strings and are not stored in the contacts table; getGroupsContacts
    * expands them into GroupsContacts rows.
    */
   @SerializedName("groups") public String[] groups;
   @SerializedName("status") public int status;
   @SerializedName("statusmessage") public String statusMessage;
   @SerializedName("favorite") public boolean favorite;

   public boolean hasGroups() {
      return groups != null && groups.length > 0;
   }

   /**
    * Returns one user and group pair for each entry of groups, and an empty list when groups is
    * null; each entry must be a decimal integer or parseInt throws NumberFormatException. For
    * groups {"3","7"} and userId u1 it yields (u1,3) and (u1,7).
    */
   public List<GroupsContacts> getGroupsContacts() {
      List<GroupsContacts> list = new ArrayList<>();
      if (groups != null) {
         for (String s : groups) {
            list.add(new GroupsContacts(userId, Integer.parseInt(s)));
         }
      }

      return list;
   }

   public Contact() {
   }

   public Contact(Cursor cursor) {
      super(cursor);
   }

   /**
    * Contacts are equal when their user ids match, whatever their other fields or subclass; userId
    * must be non-null here and in hashCode or a NullPointerException follows.
    */
   @Override
   public boolean equals(Object o) {
      return o instanceof Contact
              ? userId.equals(((Contact) o).userId)
              : super.equals(o);
   }

   @Override
   public int hashCode() {
      return userId.hashCode();
   }


   @Override
   public String toString() {
      return "UserID: " + userId + " Username: " + username;
   }

   /**
    * Prefers the display name and falls back to the username when Strings.isValid rejects it.
    */
   public String getName() {
      return Strings.isValid(displayName) ? displayName : username;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * Field order here defines the parcel layout and must match the Parcel constructor; booleans
    * travel as one byte, and subclasses append their own fields after these.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.userId);
      dest.writeString(this.peerId);
      dest.writeString(this.username);
      dest.writeString(this.displayName);
      dest.writeString(this.profilePic50);
      dest.writeString(this.profilePic200);
      dest.writeString(this.profilePic);
      dest.writeByte(this.online ? (byte) 1 : (byte) 0);
      dest.writeStringArray(this.groups);
      dest.writeInt(this.status);
      dest.writeString(this.statusMessage);
      dest.writeByte((byte) (favorite ? 1 : 0));
   }

   protected Contact(Parcel in) {
      this.userId = in.readString();
      this.peerId = in.readString();
      this.username = in.readString();
      this.displayName = in.readString();
      this.profilePic50 = in.readString();
      this.profilePic200 = in.readString();
      this.profilePic = in.readString();
      this.online = in.readByte() != 0;
      this.groups = in.createStringArray();
      this.status = in.readInt();
      this.statusMessage = in.readString();
      this.favorite = in.readByte() != 0;
   }

   public static final Creator<Contact> CREATOR = new Creator<Contact>() {
      @Override
      public Contact createFromParcel(Parcel source) {
         return new Contact(source);
      }

      @Override
      public Contact[] newArray(int size) {
         return new Contact[size];
      }
   };

   /**
    * groups is not written; group membership is kept as rows of the groups_contacts table.
    */
   @Override
   protected CvBuilder getContentValues(@NonNull CvBuilder cv) {
      return cv.put(USER_ID, userId).put(PEER_ID, peerId).put(USERNAME, username).put(DISPLAYNAME, displayName)
              .put(PICT_50, profilePic50).put(PICT_200, profilePic200).put(PICT, profilePic)
              .put(ONLINE, online).put(STATUS, status).put(STATUS_MESSAGE, statusMessage).put(FAVORITE, favorite);
   }

   /**
    * Reads the columns named by the same constants used in getContentValues; a null cursor leaves
    * the fields as they were.
    */
   @Override
   public void bind(Cursor cursor) {
      super.bind(cursor);
      if (cursor != null) {
         this.userId = bindString(cursor, USER_ID);
         this.peerId = bindString(cursor, PEER_ID);
         this.username = bindString(cursor, USERNAME);
         this.displayName = bindString(cursor, DISPLAYNAME);
         this.profilePic50 = bindString(cursor, PICT_50);
         this.profilePic200 = bindString(cursor, PICT_200);
         this.profilePic = bindString(cursor, PICT);
         this.online = bindBoolean(cursor, ONLINE);
         this.status = bindInt(cursor, STATUS);
         this.statusMessage = bindString(cursor, STATUS_MESSAGE);
         this.favorite = bindBoolean(cursor, FAVORITE);
      }
   }

   /**
    * An offline flag overrides the stored status, so online false with status 2 gives OFFLINE,
    * while online true with status 2 gives BUSY.
    */
   public Status getStatus() {
      return this.online ? Status.resolve(this.status) : Status.OFFLINE;
   }
}
