/*
 * Lists contacts from the local contacts provider, filtered by the filter stored in preferences
 * and by an optional username search, and offers favorite and unfriend actions through the item
 * context menu. The loader is initialised from three places: view creation, search text changes,
 * and changes to the filter preference, which the fragment listens for only between onStart and
 * onStop. Context menu choices start update-favorites or destroy-friendship flows, with this
 * fragment as their delegate. Their callbacks log the result and show the server's error message
 * as a toast when one comes back.
 */
package sk.nornero.callme.fragments;

import android.content.CursorLoader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.AContactsFragment;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.flows.impl.DestroyFriendshipFlow;
import sk.nornero.callme.flows.impl.UpdateFavoritesFlow;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.FavoritesRequest;
import sk.nornero.callme.services.io.GetFriendsResponse;
import sk.nornero.callme.services.io.UserIdRequest;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Prefs;
import sk.nornero.callme.utils.Strings;

public class ContactsFragment extends AContactsFragment implements SharedPreferences.OnSharedPreferenceChangeListener, UpdateFavoritesFlow.Delegate, DestroyFriendshipFlow.Delegate {

    /**
     * Field containing current search query
     */
    private String mSearchQuery = "";

    /**
     * Creates new instance of contacts fragment
     *
     * @return contacts fragment instance
     */
    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registering here is paired with unregistering in onStop, so preference changes reload
        // the list only while the fragment is started.
        Prefs.registerListener(getActivity(), this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        Prefs.unregisterListener(getActivity(), this);
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The filter preference value is used as the loader id, and onCreateLoader maps the ids
        // LOADER_CONTACTS, LOADER_CONTACTS_ONLINE and LOADER_CONTACTS_FAVORITE to all, online and
        // favorite contacts.
        initLoader(Prefs.getFilter(getActivity()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The contact is found from the pressed row's position, so the favorite item's title can
        // show that contact's current state.
        Contact contact = getContact(((AdapterView.AdapterContextMenuInfo) menuInfo).position);

        getActivity().getMenuInflater().inflate(R.menu.context_menu_fragment_contacts, menu);

        // For a favorite contact the item reads as unfavorite; for any other contact it reads as
        // favorite.
        menu.findItem(R.id.context_menu_favorite).setTitle(contact.favorite ? R.string.context_menu_contacts_unfavorite : R.string.context_menu_contacts_favorite);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean handled = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.context_menu_favorite:
                // Both actions look up the contact again from the position in the menu info before
                // starting their flow.
                onChangeFriendState(getContact(info.position));
                break;
            case R.id.context_menu_unfriend:
                onUnfriend(getContact(info.position));
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Unfriend given contact
     *
     * @param contact contact to unfriend
     */
    private void onUnfriend(Contact contact) {
        Log.p(this, "onUnfriend: " + contact.username);
        // The request carries only the userId; this fragment does nothing more on success than log
        // it.
        FlowManager.get().factory().destroyFriendship(new UserIdRequest(contact.userId), this).onStart();
    }

    /**
     * Updates favorite state for contact
     *
     * @param contact contact to change favorite state
     */
    private void onChangeFriendState(Contact contact) {
        // The request asks for the opposite of the current flag: a contact whose favorite is true
        // is sent with false.
        FlowManager.get().factory().updateFavorites(new FavoritesRequest(contact.userId, !contact.favorite), this).onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_new_conversation, menu);

        // The action view of action_search is cast to the support SearchView, so the menu item
        // must declare that class.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The query is lowercased to match the LOWER( username ) comparison built in
                // onCreateLoader, which makes the search case-insensitive.
                mSearchQuery = query.toLowerCase();
                // Each text change initialises the loader again under the current filter id, so
                // onCreateLoader builds the selection with the new query.
                initLoader(Prefs.getFilter(getActivity()));
                return false;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CursorLoader onCreateLoader(int id) {

		/* Creates db selection */
        String selection = "";
        // Only the search term goes into selectionArgs; the filter conditions are written as
        // literal values.
        List<String> selectionArgs = new ArrayList<>();
        String sort = "";
        // Any other id leaves both the selection and the sort empty.
        switch (id) {
            case LOADER_CONTACTS:
                sort = "online DESC, username ASC";
                break;
            case LOADER_CONTACTS_ONLINE:
                selection = "online == 1";
                sort = "username ASC";
                break;
            case LOADER_CONTACTS_FAVORITE:
                selection = "favorite == 1";
                sort = "online DESC, username ASC";
                break;
        }

        // Example: LOADER_CONTACTS_FAVORITE and query "an" give "favorite == 1 AND LOWER( username ) LIKE ?" with the
        // argument "%an%".
        if (Strings.isValid(mSearchQuery)) {
            if (Strings.isValid(selection))
                selection += " AND ";
            selection += "LOWER( username ) LIKE ?";
            selectionArgs.add("%" + mSearchQuery + "%");
        }

        // An empty selection or empty argument list is passed as null, meaning no WHERE clause or
        // no arguments; for an unknown id the sort order can also stay empty.
        return new CursorLoader(getActivity(), DataModel.URI_CONTACTS, Contact.PROJECTION, Strings.isValid(selection) ? selection : null, selectionArgs.isEmpty() ? null
                : selectionArgs.toArray(new String[selectionArgs.size()]), sort);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only changes to the filter key reload the list.
        if (Prefs.PROPERTY_FILTER.equals(key)) {
            // The reload uses the new filter value as the loader id.
            initLoader(Prefs.getFilter(getActivity()));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdateFavoriteSucceed(@NonNull String userId) {
        // Success is only logged; the contact list is not touched here.
        Log.p(this, "onUpdateFavoriteSucceed: " + userId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdateFavoriteFailed(@Nullable ErrorResponse errorResponse) {
        Log.p(this, "onUpdateFavoriteFailed: " + errorResponse);
        // errorResponse can be null; in that case only the log entry is written.
        if (null != errorResponse) {
            toast(errorResponse.message);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyFriendshipSucceed(@NonNull String userId, @NonNull GetFriendsResponse response) {
        Log.p(this, "onDestroyFriendshipSucceed: " + userId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyFriendshipFailed(@NonNull String userId, @Nullable RetrofitError retrofitError, @Nullable ErrorResponse errorResponse) {
        Log.p(this, "onDestroyFriendshipFailed: " + errorResponse);
        if (null != errorResponse) {
            // Only a non-null errorResponse leads to a toast with its message.
            toast(errorResponse.message);
        }
    }

}
