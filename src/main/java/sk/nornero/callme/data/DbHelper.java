/*
 * Defines the column names shared by the provider and data objects, and the SQL that builds four
 * tables: contacts keyed by a text id, groups and chats keyed by integer ids, and groups_contacts
 * pairing a contact with a group. SQLiteOpenHelper calls onCreate when a database is first opened
 * and onUpgrade when the stored version is lower than the one passed in. The upgrade drops all
 * four tables and recreates them, so every row is lost.
 */
package sk.nornero.callme.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sk.nornero.callme.utils.Log;

public final class DbHelper extends SQLiteOpenHelper {

    /*****************
     * Table CONTACTS
     *****************/

    public static final String TABLE_CONTACTS = "contacts";

    /**
     * A VARCHAR primary key is not SQLite's integer rowid alias, so contact ids are not generated
     * on insert.
     */
    public static final String CONTACTS_ID = "_id";
    public static final String CONTACTS_PEER_ID = "peer_id";
    /**
     * COLLATE NOCASE makes comparisons and ORDER BY on this column and display_name ignore ASCII
     * case, so 'abc' equals 'ABC'.
     */
    public static final String CONTACTS_USER_NAME = "username";
    public static final String CONTACTS_USER_DISPLAY_NAME = "display_name";
    public static final String CONTACTS_USER_PICTURE_50 = "profile_picture_50";
    public static final String CONTACTS_USER_PICTURE_200 = "profile_picture_200";
    public static final String CONTACTS_USER_PICTURE_ORIGINAL = "profile_picture";
    public static final String CONTACTS_ONLINE_STATUS = "online";
    public static final String CONTACTS_CONTACT_STATUS = "contact_status";
    public static final String CONTACTS_CONTACT_STATUS_MESSAGE = "status_message";
    public static final String CONTACTS_FAVORITE = "favorite";

    /*****************
     * Table GROUPS
     *****************/

    public static final String TABLE_GROUPS = "groups";

    /**
     * INTEGER PRIMARY KEY aliases the rowid, so a group inserted without _id gets the next free
     * id; chats' _id behaves the same.
     */
    public static final String GROUPS_ID = "_id";
    public static final String GROUPS_NAME = "name";
    public static final String GROUPS_MEMBER = "member";
    public static final String GROUPS_SIZE = "size";

    /**********************
     * Table GROUPS_CONTACTS
     **********************/

    public static final String TABLE_GROUPS_CONTACTS = "groups_contacts";

    public static final String GROUPS_CONTACTS_USER_ID = "user_id";
    public static final String GROUPS_CONTACTS_GROUP_ID = "group_id";


    /*****************
     * Table CHATS
     *****************/

    public static final String TABLE_CHATS = "chats";

    public static final String CHATS_ID = "_id";
    public static final String CHATS_READ = "read";
    public static final String CHATS_MESSAGE_STATUS = "message_status";
    public static final String CHATS_MESSAGE_TYPE = "type";
    public static final String CHATS_MESSAGE = "message";
    public static final String CHATS_ROOM_ID = "room_id";
    public static final String CHATS_USER_ID = "user_id";

    /*************************
     * end tables description
     *************************/

    private static final String CREATE_TABLE_CONTACTS = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS
            + " (" + CONTACTS_ID + " VARCHAR(255) PRIMARY KEY"
            + ", " + CONTACTS_PEER_ID + " VARCHAR(255)"
            + ", " + CONTACTS_USER_NAME + " VARCHAR(255) COLLATE NOCASE"
            + ", " + CONTACTS_USER_DISPLAY_NAME + " VARCHAR(255) COLLATE NOCASE"
            + ", " + CONTACTS_USER_PICTURE_50 + " VARCHAR(255)"
            + ", " + CONTACTS_USER_PICTURE_200 + " VARCHAR(255)"
            + ", " + CONTACTS_USER_PICTURE_ORIGINAL + " VARCHAR(255)"
            + ", " + CONTACTS_ONLINE_STATUS + " INTEGER"
            + ", " + CONTACTS_CONTACT_STATUS + " INTEGER"
            + ", " + CONTACTS_CONTACT_STATUS_MESSAGE + " VARCHAR(255)"
            + ", " + CONTACTS_FAVORITE + " INTEGER"
            + " )";

    /**
     * DEFAULT 0 follows the size column, so only size gets a default; name and member default to
     * null.
     */
    private static final String CREATE_TABLE_GROUPS = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUPS
            + " (" + GROUPS_ID + " INTEGER PRIMARY KEY"
            + ", " + GROUPS_NAME + " VARCHAR(255)"
            + ", " + GROUPS_MEMBER + " INTEGER"
            + ", " + GROUPS_SIZE + " INTEGER"
            + " DEFAULT 0 )";

    /**
     * The table has no key, so the same pair may be stored more than once. SQLite leaves FOREIGN
     * KEY clauses unenforced unless enforcement is switched on, which this helper does not do.
     */
    private static final String CREATE_TABLE_GROUPS_CONTACTS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_GROUPS_CONTACTS + " (" + GROUPS_CONTACTS_USER_ID + " VARCHAR(255)"
            + ", " + GROUPS_CONTACTS_GROUP_ID + " INTEGER"
            + ", " + " FOREIGN KEY (" + GROUPS_CONTACTS_USER_ID + ") REFERENCES "
            + TABLE_CONTACTS + "(" + CONTACTS_ID + ")"
            + ", " + " FOREIGN KEY (" + GROUPS_CONTACTS_GROUP_ID + ") REFERENCES "
            + TABLE_GROUPS + "(" + GROUPS_ID + ")"
            + ")";

    private static final String CREATE_TABLE_CHATS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHATS + " (" + CHATS_ID + " INTEGER PRIMARY KEY"
            + ", " + CHATS_READ + " INTEGER"
            + ", " + CHATS_MESSAGE_STATUS + " INTEGER"
            + ", " + CHATS_MESSAGE_TYPE + " INTEGER"
            + ", " + CHATS_MESSAGE + " TEXT"
            + ", " + CHATS_ROOM_ID + " VARCHAR(255)"
            + ", " + CHATS_USER_ID + " VARCHAR(255)"
            + ", " + " FOREIGN KEY (" + CHATS_USER_ID + ") REFERENCES "
            + TABLE_CONTACTS + "(" + CONTACTS_ID + ")"
            + " )";

    /**
     * The version given here is the one onUpgrade compares against the stored version.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.p(this, "onCreate");
        db.execSQL(CREATE_TABLE_CONTACTS);
        db.execSQL(CREATE_TABLE_GROUPS);
        db.execSQL(CREATE_TABLE_GROUPS_CONTACTS);
        db.execSQL(CREATE_TABLE_CHATS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.p(this, "onUpgrade");
        // Dropping first lets the IF NOT EXISTS statements in onCreate build fresh tables instead
        // of keeping the old ones.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS);
        onCreate(db);
    }
}
