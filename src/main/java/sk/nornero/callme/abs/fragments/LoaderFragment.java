/*
 * Base for fragments that read cursor data through the platform LoaderManager, keyed by the
 * integer ids below. initLoader first shows a per-loader empty message through the onSetEmptyView
 * hook, then restarts the loader. The manager calls back into onCreateLoader, which builds loaders
 * only for groups and conversations and returns null for any other id unless a subclass overrides
 * it. The finish and reset callbacks only log, so subclasses override them to consume the cursor.
 */
package sk.nornero.callme.abs.fragments;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import sk.nornero.callme.R;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.services.io.DefaultResponse;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.rest.Conversation;
import sk.nornero.callme.services.models.rest.Group;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;

public abstract class LoaderFragment<T extends DefaultResponse> extends ToolbarFragment<T>
                                                                implements LoaderManager.LoaderCallbacks<Cursor> {

    protected static final int LOADER_CONTACTS                        = 1;
    protected static final int LOADER_CONTACTS_ONLINE                 = 2;
    protected static final int LOADER_CONTACTS_FAVORITE               = 3;
    protected static final int LOADER_GROUPS                          = 4;
    protected static final int LOADER_GROUPS_CONTACTS                 = 5;
    protected static final int LOADER_CONTACTS_GROUP_ID               = 6;
    protected static final int LOADER_CHAT_MESSAGES                   = 7;
    protected static final int LOADER_CONVERSATIONS                   = 8;
    protected static final int LOADER_CONTACT_ID                      = 9;
    protected static final int LOADER_UNREAD_MESSAGE_COUNT_FOR_CONTACT= 16;

    /**
     * Maps loader ids to empty-state string resources; ids without an entry, such as
     * LOADER_CONTACT_ID or LOADER_UNREAD_MESSAGE_COUNT_FOR_CONTACT, get no empty message.
     */
    private static final Map<Integer, Integer> EMPTIES = new HashMap<>();

    static {
        EMPTIES.put(LOADER_CONTACTS,          R.string.empty_no_contacts_all      );
        EMPTIES.put(LOADER_CONTACTS_ONLINE,   R.string.empty_no_contacts_online   );
        EMPTIES.put(LOADER_CONTACTS_FAVORITE, R.string.empty_no_contacts_favorite );
        EMPTIES.put(LOADER_GROUPS,            R.string.empty_no_groups            );
        EMPTIES.put(LOADER_GROUPS_CONTACTS,   R.string.empty_no_contacts_group    );
        EMPTIES.put(LOADER_CONTACTS_GROUP_ID, R.string.empty_no_contacts_all      );
        EMPTIES.put(LOADER_CHAT_MESSAGES,     R.string.empty_no_chat_messages     );
        EMPTIES.put(LOADER_CONVERSATIONS,     R.string.empty_no_conversations     );
    }

    protected void initLoader(int id) {
        int empty = getEmptyResourceForLoaderId(id);
        if (empty != -1) {
            onSetEmptyView(empty);
        }
        // restartLoader rather than initLoader, so a repeated call with the same id drops the old
        // loader and queries again instead of reusing earlier results.
        getLoaderManager().restartLoader(id, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.p(this, "onCreateLoader");
        return onCreateLoader(id);
    }

    protected CursorLoader onCreateLoader(int id) {

        CursorLoader loader = null;

        switch (id) {

            case LOADER_GROUPS:
                loader = new CursorLoader(getActivity(),
                        DataModel.URI_GROUPS,
                        Group.PROJECTION,
                        null, null,
                        "name ASC");
                break;
            case LOADER_CONVERSATIONS:
                // Keeps conversation rows whose type is incoming, outgoing or missed incoming; the
                // three enum ordinals fill the three placeholders in order, and rows come back
                // with the highest chat id first.
                loader = new CursorLoader(getActivity(),
                        DataModel.URI_CONVERSATIONS,
                        Conversation.PROJECTION,
                        "type == ? OR type == ? OR type == ?",
                        Strings.getStringArray(
                                Chat.Type.INCOMING.ordinal(),
                                Chat.Type.OUTGOING.ordinal(),
                                Chat.Type.MISSED_INCOMING.ordinal()),
                        "chats._id DESC");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.p(this, "onLoadFinished");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.p(this, "onLoadReset");
    }

    /**
     * Empty hook; subclasses receive the string resource id to show when their list has no rows.
     */
    protected void onSetEmptyView(int empty) {}

    /**
     * Returns -1 as the not-found marker: LOADER_CONTACT_ID (9) has no entry, so it yields -1 and
     * initLoader skips onSetEmptyView.
     */
    private int getEmptyResourceForLoaderId(int id) {
        return (EMPTIES.containsKey(id)) ? EMPTIES.get(id) : -1;
    }
}
