/*
 * Extends a contact with the id of one group it belongs to, for rows where contacts are joined
 * with groups_contacts. It reads and writes the extra group_id column and parcels it after the
 * inherited contact fields.
 */
package sk.nornero.callme.services.models.rest;

import android.database.Cursor;
import android.os.Parcel;
import android.support.annotation.NonNull;

import sk.nornero.callme.utils.Colls;
import sk.nornero.callme.utils.CvBuilder;

public class ContactGroupId extends Contact {
   public static final String TABLE = "contactsGroupId";

   /**
    * Appends the group_id column to the contact columns so bind can read groupId from the same
    * row.
    */
   public static final String[] PROJECTION = Colls.join(Contact.PROJECTION,
           new String[] { GroupsContacts.GROUP_ID });

   public int groupId;

   public ContactGroupId() {
   }

   @Override
   public void bind(Cursor cursor) {
      super.bind(cursor);

      if (cursor != null) {
         this.groupId = bindInt(cursor, GroupsContacts.GROUP_ID);
      }
   }

   @Override
   protected CvBuilder getContentValues(@NonNull CvBuilder cv) {
      return super.getContentValues(cv).put(GroupsContacts.GROUP_ID, groupId);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * groupId is written after every Contact field, matching the Parcel constructor, which reads it
    * after super(in).
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(this.groupId);
   }

   protected ContactGroupId(Parcel in) {
      super(in);
      this.groupId = in.readInt();
   }

   public static final Creator<ContactGroupId> CREATOR = new Creator<ContactGroupId>() {
      @Override
      public ContactGroupId createFromParcel(Parcel source) {
         return new ContactGroupId(source);
      }

      @Override
      public ContactGroupId[] newArray(int size) {
         return new ContactGroupId[size];
      }
   };
}
