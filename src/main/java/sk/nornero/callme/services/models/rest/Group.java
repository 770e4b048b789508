/*
 * Models a contact group that Gson fills from the server, that is stored in the groups table, and
 * that is passed between components as a Parcelable. bind and getContentValues share the column
 * constants, with the group id kept in the _id column. writeToParcel and the Parcel constructor
 * share one field order.
 */
package sk.nornero.callme.services.models.rest;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import sk.nornero.callme.data.ADAO;
import sk.nornero.callme.utils.CvBuilder;

public class Group extends ADAO implements Parcelable {

   public static final String TABLE = "groups";

   /**
    * Bundle key, equal to the simple class name Group.
    */
   public static final String BUNDLE = Group.class.getSimpleName();

   public static final String ID = BaseColumns._ID;
   public static final String NAME = "name";
   public static final String MEMBER = "member";
   public static final String SIZE = "size";

   public static final String[] PROJECTION = new String[] { TABLE + "." + ID, TABLE + "." + NAME, TABLE + "." + MEMBER, TABLE + "." + SIZE };

   @SerializedName("id") public int id;
   @SerializedName("name") public String name;
   @SerializedName("member") public boolean member;
   @SerializedName("size") public int size;

   public Group() {
   }

   /**
    * Builds a group known only by id and name, with no membership and a size of 0.
    */
   public Group(int groupId, @NonNull String groupName) {
      this.id = groupId;
      this.name = groupName;
      this.member = false;
      this.size = 0;
   }

   @Override
   public void bind(Cursor cursor) {
      super.bind(cursor);
      if (cursor != null) {
         this.id = bindInt(cursor, ID);
         this.name = bindString(cursor, NAME);
         this.member = bindBoolean(cursor, MEMBER);
         this.size = bindInt(cursor, SIZE);
      }
   }

   @Override
   protected CvBuilder getContentValues(@NonNull CvBuilder cv) {
      // Writes the same four columns listed in PROJECTION and read by bind.
      return cv.put(ID, id).put(NAME, name).put(MEMBER, member).put(SIZE, size);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * Layout is int id, string name, one byte for member (1 or 0), then int size; the Parcel
    * constructor reads in the same order.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.id);
      dest.writeString(this.name);
      dest.writeByte(this.member ? (byte) 1 : (byte) 0);
      dest.writeInt(this.size);
   }

   protected Group(Parcel in) {
      this.id = in.readInt();
      this.name = in.readString();
      this.member = in.readByte() != 0;
      this.size = in.readInt();
   }

   public static final Creator<Group> CREATOR = new Creator<Group>() {
      @Override
      public Group createFromParcel(Parcel source) {
         return new Group(source);
      }

      @Override
      public Group[] newArray(int size) {
         return new Group[size];
      }
   };
}
