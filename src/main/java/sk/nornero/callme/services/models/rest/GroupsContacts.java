/*
 * Links one user id to one group id as a row of the groups_contacts table, one row per membership;
 * Contact.getGroupsContacts builds these pairs from a contact's group list.
 */
package sk.nornero.callme.services.models.rest;

import android.database.Cursor;
import android.support.annotation.NonNull;

import sk.nornero.callme.data.ADAO;
import sk.nornero.callme.utils.CvBuilder;

public class GroupsContacts extends ADAO {
   /**
    * DB
    */
   public static final String TABLE = "groups_contacts";
   public static final String USER_ID = "user_id";
   public static final String GROUP_ID = "group_id";

   public static final String[] PROJECTION = { TABLE + "." + USER_ID, TABLE + "." + GROUP_ID };

   public String userId;
   public int groupId;

   public GroupsContacts() {
   }

   /**
    * Both values are stored as given, and nothing here checks that the user or the group exists.
    */
   public GroupsContacts(@NonNull String userId, @NonNull int groupId) {
      this.userId = userId;
      this.groupId = groupId;
   }

   @Override
   protected CvBuilder getContentValues(@NonNull CvBuilder cv) {
      return cv.put(USER_ID, userId).put(GROUP_ID, groupId);
   }

   @Override
   public void bind(Cursor cursor) {
      super.bind(cursor);
      if (cursor != null) {
         this.userId = bindString(cursor, USER_ID);
         this.groupId = bindInt(cursor, GROUP_ID);
      }
   }
}
