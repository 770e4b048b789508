/*
 * Serves contacts, groups, group memberships and chats to ContentResolver clients from a DbHelper
 * database. Each call matches the URI to a code and picks a table, a join or the row named by the
 * last path segment; codes without a branch return null, 0 or the request URI without writing.
 * Queries register their cursor for change notifications, and each write notifies the request URI
 * plus the URIs of views its data feeds, so observers requery. Writes run in SQLite transactions
 * whose exceptions are logged rather than thrown.
 */
package sk.nornero.callme.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import sk.nornero.callme.utils.Log;

public class DataModel extends ContentProvider {

    public static final String AUTHORITY = "sk.nornero.callme";

    /**
     * These public URIs are also the keys observers register on; the write methods below notify
     * the ones whose data they changed.
     */
    public static final Uri URI_CONTACTS = Uri.parse("content://" + AUTHORITY + "/contacts");
    public static final Uri URI_GROUPS = Uri.parse("content://" + AUTHORITY + "/groups");
    public static final Uri URI_GROUPS_CONTACTS = Uri.parse("content://" + AUTHORITY + "/groups_contacts");
    public static final Uri URI_CONTACTS_GROUP_ID = Uri.parse("content://" + AUTHORITY + "/contactsGroupId");
    public static final Uri URI_CHATS = Uri.parse("content://" + AUTHORITY + "/chats");
    public static final Uri URI_CONVERSATIONS = Uri.parse("content://" + AUTHORITY + "/recents");
    // A cursor keeps one notification URI, so a view that joins tables watches the whole provider.
    private static final Uri URI_ALL = Uri.parse("content://" + AUTHORITY + "/");

    private static final String URI_PATH_CONTACTS = "contacts";
    private static final String URI_PATH_GROUPS = "groups";
    private static final String URI_PATH_GROUPS_CONTACTS = "groups_contacts";
    private static final String URI_PATH_CONTACTS_GROUP_ID = "contactsGroupId";
    private static final String URI_PATH_CHATS = "chats";
    private static final String URI_PATH_CONVERSATIONS = "recents";

    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int GROUPS = 3;
    private static final int GROUP_ID = 4;
    private static final int GROUPS_CONTACTS = 5;
    private static final int GROUPS_CONTACTS_ID = 6;
    private static final int CONTACTS_GROUP_ID = 7;
    private static final int CHATS = 8;
    private static final int CHAT_ID = 9;
    private static final int CONVERSATIONS = 10;

    private static final int DATABASE_VERSION = 1;

    /**
     * '*' matches any one segment and '#' only digits, so contact ids may be text while group and
     * chat ids must be numbers: groups/7 matches GROUP_ID, groups/abc matches nothing.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, URI_PATH_CONTACTS, CONTACTS);
        sURIMatcher.addURI(AUTHORITY, URI_PATH_CONTACTS + "/*", CONTACT_ID);
        sURIMatcher.addURI(AUTHORITY, URI_PATH_GROUPS, GROUPS);
        sURIMatcher.addURI(AUTHORITY, URI_PATH_GROUPS + "/#", GROUP_ID);
        sURIMatcher.addURI(AUTHORITY, URI_PATH_GROUPS_CONTACTS, GROUPS_CONTACTS);
        sURIMatcher.addURI(AUTHORITY, URI_PATH_GROUPS_CONTACTS + "/#", GROUPS_CONTACTS_ID);
        sURIMatcher.addURI(AUTHORITY, URI_PATH_CONTACTS_GROUP_ID + "/#", CONTACTS_GROUP_ID);
        sURIMatcher.addURI(AUTHORITY, URI_PATH_CHATS, CHATS);
        sURIMatcher.addURI(AUTHORITY, URI_PATH_CHATS + "/#", CHAT_ID);
        sURIMatcher.addURI(AUTHORITY, URI_PATH_CONVERSATIONS, CONVERSATIONS);
    }

    private DbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper open an in-memory database, so the tables start empty
        // each time the provider's process starts.
        mDbHelper = new DbHelper(getContext(), null, null, DATABASE_VERSION);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.p(this, "query uri: " + uri);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // The first call creates the tables through DbHelper.onCreate.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor cursor = null;
        switch (sURIMatcher.match(uri)) {
            case CONTACTS:
                queryBuilder.setTables(DbHelper.TABLE_CONTACTS);
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case CONTACT_ID:
                queryBuilder.setTables(DbHelper.TABLE_CONTACTS);
                // The id from the path replaces the caller's selection, and no sort order is
                // passed since at most one row matches the primary key.
                cursor = queryBuilder.query(db, projection, DbHelper.CONTACTS_ID + " == ?", new String[]{uri.getLastPathSegment()}, null, null, null);
                break;

            case GROUPS:
                queryBuilder.setTables(DbHelper.TABLE_GROUPS);
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            // For groups_contacts/3 this lists each link of group 3 with its contact's columns; a
            // link whose user_id has no contact still appears, with those columns null.
            case GROUPS_CONTACTS_ID:
                String joinCondition = "LEFT JOIN " + DbHelper.TABLE_CONTACTS
                        + " on (" + DbHelper.TABLE_GROUPS_CONTACTS + "." + DbHelper.GROUPS_CONTACTS_USER_ID
                        + " = " + DbHelper.TABLE_CONTACTS + "." + DbHelper.CONTACTS_ID + ")";

                queryBuilder.setTables(DbHelper.TABLE_GROUPS_CONTACTS + " " + joinCondition);
                cursor = queryBuilder.query(db, projection,
                        DbHelper.TABLE_GROUPS_CONTACTS + "." + DbHelper.GROUPS_CONTACTS_GROUP_ID + "=?",
                        new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
                uri = URI_ALL;
                break;

            // The group test sits in the ON clause, not in WHERE, so every contact stays in the
            // result: for contactsGroupId/5 a member of group 5 carries group_id 5 and a
            // non-member carries null. The path segment goes into the SQL as text, and the '#'
            // pattern keeps it to digits.
            case CONTACTS_GROUP_ID:
                joinCondition = "LEFT JOIN " + DbHelper.TABLE_GROUPS_CONTACTS
                        + " on (" + DbHelper.TABLE_GROUPS_CONTACTS + "." + DbHelper.GROUPS_CONTACTS_USER_ID
                        + " = " + DbHelper.TABLE_CONTACTS + "." + DbHelper.CONTACTS_ID
                        + " AND " + DbHelper.TABLE_GROUPS_CONTACTS + "." + DbHelper.GROUPS_CONTACTS_GROUP_ID
                        + " = " + uri.getLastPathSegment() + ")";

                queryBuilder.setTables(DbHelper.TABLE_CONTACTS + " " + joinCondition);
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                uri = URI_ALL;
                break;

            case CHATS:
                queryBuilder.setTables(DbHelper.TABLE_CHATS);
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            // Grouped by user_id, so there is one row per user. The MAX(_id) of the projection makes
            // SQLite fill the other columns from that user's latest chat row.
            case CONVERSATIONS:
                // LEFT JOIN keeps chats whose user has no contact row; their contact columns come
                // back null.
                joinCondition = "LEFT JOIN " + DbHelper.TABLE_CONTACTS
                        + " on (" + DbHelper.TABLE_CHATS + "." + DbHelper.CHATS_USER_ID
                        + " = " + DbHelper.TABLE_CONTACTS + "." + DbHelper.CONTACTS_ID + ")";
                queryBuilder.setTables(DbHelper.TABLE_CHATS + " " + joinCondition);
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, DbHelper.CHATS_USER_ID, null, sortOrder, null);
                uri = URI_ALL;
                break;
        }
        // A uri that no case reads gives no cursor.
        if (cursor != null) cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Codes without a case here, such as CONTACTS_GROUP_ID, give a null type.
        String type = null;
        switch (sURIMatcher.match(uri)) {
            case CONTACTS:
                type = "vnd.android.cursor.dir/contacts";
                break;

            case CONTACT_ID:
                type = "vnd.android.cursor.item/contacts";
                break;

            case GROUPS:
                type = "vnd.android.cursor.dir/groups";
                break;

            case GROUP_ID:
                type = "vnd.android.cursor.item/groups";
                break;

            case GROUPS_CONTACTS:
                type = "vnd.android.cursor.dir/groups_contacts";
                break;

            case GROUPS_CONTACTS_ID:
                type = "vnd.android.cursor.item/groups_contacts";
                break;

            case CHATS:
                type = "vnd.android.cursor.dir/chats";
                break;

            case CHAT_ID:
                type = "vnd.android.cursor.item/chats";
                break;

            case CONVERSATIONS:
                type = "vnd.android.cursor.dir/recents";
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.p(this, "insert uri: " + uri);
        // Only groups/#, groups_contacts and chats write anything; other URIs still notify and
        // come back unchanged. The id in a groups/# path is not read, so values must carry the
        // group's _id to replace an existing row.
        switch (sURIMatcher.match(uri)) {
            case GROUP_ID:
                // CONFLICT_REPLACE removes a row with the same primary key before inserting;
                // groups_contacts has no key, so there each call adds a row.
                insertWithOnConflictReplace(new ContentValues[]{values}, DbHelper.TABLE_GROUPS);
                notifyUris(URI_GROUPS);
                break;
            case GROUPS_CONTACTS:
                insertWithOnConflictReplace(new ContentValues[]{values}, DbHelper.TABLE_GROUPS_CONTACTS);
                notifyUris(URI_CONTACTS, URI_GROUPS_CONTACTS, URI_CONTACTS_GROUP_ID);
                break;
            case CHATS:
                insertWithOnConflictReplace(new ContentValues[]{values}, DbHelper.TABLE_CHATS);
                notifyUris(URI_CONVERSATIONS);
                break;
        }
        notifyUris(uri);
        // Returns the request URI, not one naming the new row.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.p(this, "delete uri: " + uri);
        int res = 0;
        switch (sURIMatcher.match(uri)) {
            case CONTACTS:
                res = delete(DbHelper.TABLE_CONTACTS, selection, selectionArgs);
                break;

            case GROUPS:
                res = delete(DbHelper.TABLE_GROUPS, selection, selectionArgs);
                break;

            case GROUP_ID:
                // The group row and its links are removed in two separate transactions, and res
                // counts only the link rows removed.
                String[] selArgs = new String[]{uri.getLastPathSegment()};
                String where = "_id == ?";
                delete(DbHelper.TABLE_GROUPS, where, selArgs);
                where = DbHelper.GROUPS_CONTACTS_GROUP_ID + " == ?";
                res = delete(DbHelper.TABLE_GROUPS_CONTACTS, where, selArgs);
                notifyUris(URI_CONTACTS, URI_GROUPS_CONTACTS, URI_GROUPS, URI_CONTACTS_GROUP_ID);
                break;

            case GROUPS_CONTACTS:
                res = delete(DbHelper.TABLE_GROUPS_CONTACTS, selection, selectionArgs);
                notifyUris(URI_CONTACTS, URI_CONTACTS_GROUP_ID);
                break;

            case CHATS:
                res = delete(DbHelper.TABLE_CHATS, selection, selectionArgs);
                notifyUris(URI_CHATS, URI_CONVERSATIONS);
                break;

            case CHAT_ID:
                where = DbHelper.CHATS_ID + " == ?";
                res = delete(DbHelper.TABLE_CHATS, where, new String[]{uri.getLastPathSegment()});
                notifyUris(URI_CHATS, URI_CONVERSATIONS);
                break;
        }
        notifyUris(uri);
        return res;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.p(this, "update uri: " + uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // All branches share one transaction; an exception is logged, setTransactionSuccessful is
        // skipped, and endTransaction rolls the change back.
        db.beginTransaction();
        try {
            switch (sURIMatcher.match(uri)) {
                case CONTACT_ID:
                    // Id branches ignore the caller's selection and target the row named by the
                    // last segment; only CHATS uses selection.
                    db.update(DbHelper.TABLE_CONTACTS, values, DbHelper.CONTACTS_ID + " == ?",
                            new String[]{uri.getLastPathSegment()});
                    notifyUris(URI_CONTACTS, URI_GROUPS_CONTACTS, URI_CONVERSATIONS, URI_CONTACTS_GROUP_ID);
                    break;

                case GROUP_ID:
                    db.update(DbHelper.TABLE_GROUPS, values, DbHelper.GROUPS_ID + " == ?",
                            new String[]{uri.getLastPathSegment()});
                    notifyUris(URI_GROUPS);
                    break;

                case CHAT_ID:
                    db.update(DbHelper.TABLE_CHATS, values, DbHelper.CHATS_ID + " == ?",
                            new String[]{uri.getLastPathSegment()});
                    notifyUris(URI_CHATS, URI_CONVERSATIONS);
                    break;

                case CHATS:
                    db.update(DbHelper.TABLE_CHATS, values, selection, selectionArgs);
                    notifyUris(URI_CONVERSATIONS);
                    break;

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.p(e);
        } finally {
            db.endTransaction();
        }
        // Unmatched URIs reach this notification too, with nothing written.
        notifyUris(uri);
        return 0;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Only the request URI is notified; join cursors watching URI_ALL still hear it because
        // that URI is an ancestor of every table URI.
        Log.p(this, "bulkInsert uri: " + uri);
        int result = 0;
        switch (sURIMatcher.match(uri)) {
            case CONTACTS:
                result = insertWithOnConflictReplace(values, DbHelper.TABLE_CONTACTS);
                break;

            case GROUPS:
                result = insertWithOnConflictReplace(values, DbHelper.TABLE_GROUPS);
                break;

            case GROUPS_CONTACTS:
                result = insertWithOnConflictReplace(values, DbHelper.TABLE_GROUPS_CONTACTS);
                break;

            case CHATS:
                result = insertWithOnConflictReplace(values, DbHelper.TABLE_CHATS);
                break;
        }
        notifyUris(uri);
        return result;
    }

    /**
     * Writes all rows in one transaction: an exception from any row skips
     * setTransactionSuccessful, so rows already inserted by this call are rolled back. The count
     * is values.length, for example 3 for three values whether or not they were stored.
     */
    private int insertWithOnConflictReplace(ContentValues[] values, String tableName) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues val : values) {
                db.insertWithOnConflict(tableName, null, val, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.p(e);
        } finally {
            db.endTransaction();
        }
        return values.length;
    }

    /**
     * Returns 0 when the delete throws, with the transaction rolled back.
     */
    private int delete(String tableName, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int deletedRows = 0;
        db.beginTransaction();
        try {
            deletedRows = db.delete(tableName, selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.p(e);
        } finally {
            db.endTransaction();
        }
        return deletedRows;
    }

    private void notifyUris(@NonNull Uri... uris) {
        for (Uri uri : uris) {
            // A null observer excludes no one, so every registered observer of the URI or its
            // ancestors is told.
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Null selections make each delete clear its whole table, and each delete sends the
     * notifications of its branch.
     */
    public static void reset(@NonNull ContentResolver resolver) {
        resolver.delete(DataModel.URI_CONTACTS, null, null);
        resolver.delete(DataModel.URI_GROUPS, null, null);
        resolver.delete(DataModel.URI_GROUPS_CONTACTS, null, null);
        resolver.delete(DataModel.URI_CHATS, null, null);
    }
}
