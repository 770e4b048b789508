/*
 * Drives the contact and friend-request screens end to end through Robolectric against a test
 * server. Each test creates server users, links them as friends or request pairs, signs one in on
 * the simulated phone and works its UI, while Peer objects act for the other users through REST
 * calls and socket events. Checks poll with waitFor until rows, drawer ticks, toasts or a peer's
 * last received event match, so server round trips settle before anything is asserted. The private
 * helpers read rows by username, rebuild Contact models from the content provider, pick context
 * menu items by title and find friend-request rows by group. The last test skips the server and
 * feeds SocketManager events straight into the contacts table.
 */
package sk.nornero.callme;

import android.app.AlertDialog;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sk.nornero.callme.activities.FriendSearchActivity;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.fragments.ContactsFragment;
import sk.nornero.callme.fragments.FriendRequestsFragment;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.socket.SocketManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-12 and 18-21: contacts with presence, filters, favourites, unfriend, own status, friend requests. */
public class ContactJobsTest extends Phone {

    /** Job 8: a friend's presence, status and status message reach the contact row. */
    @Test
    public void contactRowFollowsFriendPresenceAndStatus() throws Exception {
        // The friend is not yet connected, so the row first has to show the not-online icon before
        // any peer comes online.
        user("dan_ct");
        user("eve_ct");
        SERVER.befriend("dan_ct", "eve_ct");
        signIn("dan_ct", "pw");
        waitForRow("eve_ct", R.drawable.status_not_online);

        // Connecting alone turns the row green; the later status payload of 1 is then shown with
        // the away icon.
        Peer eve = peer("eve_ct").online();
        waitForRow("eve_ct", R.drawable.status_online_green);
        eve.emit("peer.status", "{\"status\":1}");
        waitForRow("eve_ct", R.drawable.status_away);
        eve.emit("peer.statusmessage", "{\"statusmessage\":\"at lunch\"}");
        waitFor(() -> "at lunch".equals(text(contactRow("eve_ct"), R.id.status_message)));
        eve.offline();
        waitForRow("eve_ct", R.drawable.status_not_online);
    }

    /** Job 9: the drawer's filter rows and the toolbar search, online contacts first. */
    @Test
    public void filtersAndSearchNarrowTheList() throws Exception {
        // hal has three friends: jon becomes a favourite through hal's own REST call before
        // sign-in, and ida is the only one online.
        user("hal_ct");
        user("ida_ct");
        String jon = user("jon_ct");
        user("kim_ct");
        for (String friend : new String[]{"ida_ct", "jon_ct", "kim_ct"})
            SERVER.befriend("hal_ct", friend);
        peer("hal_ct").rest("PUT", "/v1/friends/groups/favorite.json",
                "{\"user_id\":\"" + jon + "\",\"newValue\":true}");
        Peer ida = peer("ida_ct").online();
        // ida's receipt of a contact list shows her connection is up, so hal's first list after
        // sign-in already has her online.
        waitFor(() -> ida.last("peer.contactlist") != null);
        signIn("hal_ct", "pw");
        waitForRows("ida_ct", "jon_ct", "kim_ct");

        // Online-only leaves ida, favourites leaves jon, and All brings back all three in the same
        // order.
        tap(R.id.nav_item_online_only);
        waitForRows("ida_ct");
        tap(R.id.nav_item_show_favorites);
        waitForRows("jon_ct");
        tap(R.id.nav_item_all);
        waitForRows("ida_ct", "jon_ct", "kim_ct");

        // The query "I" matches "ida_ct" and "kim_ct" but not "jon_ct", so matching ignores case
        // here.
        MenuItem search = ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((android.support.v7.widget.SearchView) search.getActionView()).setQuery("I", false);
        waitForRows("ida_ct", "kim_ct");
        // With the search still applied, the favourites filter leaves nothing, since jon is the
        // only favourite and doesn't match "I"; the empty view then shows the favourites text.
        tap(R.id.nav_item_show_favorites);
        waitForRows();
        assertEquals(app().getString(R.string.empty_no_contacts_favorite),
                ((TextView) fragment(ContactsFragment.class).getView().findViewById(android.R.id.empty)).getText().toString());
        ida.offline();
    }

    /**
     * Job 10: the context menu's favourite item toggles the star, and its title shows the opposite state; when the
     * server refuses, its message shows and the star stays.
     */
    @Test
    public void favouriteAndUnfavourite() throws Exception {
        user("lou_ct");
        String mia = user("mia_ct");
        SERVER.befriend("lou_ct", "mia_ct");
        signIn("lou_ct", "pw");
        waitForRows("mia_ct");

        // Once the star shows, the same menu item is found under the unfavourite title, so the
        // title follows the current state.
        chooseInContextMenu(contactRow("mia_ct"), R.string.context_menu_contacts_favorite);
        waitFor(() -> contactRow("mia_ct").findViewById(R.id.favorites_star).getVisibility() == View.VISIBLE);
        chooseInContextMenu(contactRow("mia_ct"), R.string.context_menu_contacts_unfavorite);
        waitFor(() -> contactRow("mia_ct").findViewById(R.id.favorites_star).getVisibility() == View.GONE);

        // The friendship is ended on the server only, so the row stays in the app but the next
        // favourite request is refused.
        peer("lou_ct").rest("POST", "/v1/friendships/destroy.json", "{\"user_id\":\"" + mia + "\"}");
        chooseInContextMenu(contactRow("mia_ct"), R.string.context_menu_contacts_favorite);
        waitFor(() -> toastIs("Friend not found"));
        assertEquals(View.GONE, contactRow("mia_ct").findViewById(R.id.favorites_star).getVisibility());
    }

    /** Job 11: unfriend from the context menu; the row goes with the server's new contact list. */
    @Test
    public void unfriendRemovesTheRow() throws Exception {
        user("ned_ct");
        user("oli_ct");
        SERVER.befriend("ned_ct", "oli_ct");
        Peer oli = peer("oli_ct").online();
        signIn("ned_ct", "pw");
        waitForRows("oli_ct");
        // Clearing oli's events means the wait below can only succeed on a contact list sent after
        // the unfriend, not the one from sign-in.
        oli.events.clear();

        chooseInContextMenu(contactRow("oli_ct"), R.string.context_menu_unfriend);
        waitForRows();
        waitFor(() -> oli.last("peer.contactlist") != null
                && oli.last("peer.contactlist").getJSONArray("contacts").length() == 0);
        oli.offline();
    }

    /** Job 12: the drawer's status rows reach a friend as peer.status; when the server refuses, the tick goes back. */
    @Test
    public void ownPresenceReachesFriend() throws Exception {
        user("pam_ct");
        user("quo_ct");
        SERVER.befriend("pam_ct", "quo_ct");
        final Peer quo = peer("quo_ct").online();
        signIn("pam_ct", "pw");

        // Away reaches quo as status 1 and do not disturb as status 2.
        tap(R.id.nav_item_away);
        waitFor(() -> quo.last("peer.status") != null && quo.last("peer.status").getInt("status") == 1);
        tap(R.id.nav_item_dont_disturb);
        waitFor(() -> quo.last("peer.status").getInt("status") == 2);

        // With pam's token expired the update to online fails, so the tick stays on do not disturb
        // and online stays unticked.
        SERVER.expireAccessToken("pam_ct");
        tap(R.id.nav_item_online);
        waitForToast(R.string.error_update_status);
        assertEquals(View.VISIBLE, view(R.id.nav_item_dont_disturb).findViewById(R.id.nav_tick).getVisibility());
        assertEquals(View.GONE, view(R.id.nav_item_online).findViewById(R.id.nav_tick).getVisibility());
        quo.offline();
    }

    /** Job 18: find a user from the main menu and send a friend request; asking a friend again shows the server's refusal. */
    @Test
    public void findUserAndSendFriendRequest() throws Exception {
        String rex = user("rex_ct");
        user("sue_ct");
        user("tom_ct");
        SERVER.befriend("rex_ct", "tom_ct");
        Peer sue = peer("sue_ct").online();
        // signIn returns the main activity; it is kept so the second search can start from it
        // after the search screen closes.
        android.app.Activity main = signIn("rex_ct", "pw");

        // Part of a name finds the user; the request goes to the user found.
        openFriendSearch().setQuery("sue", true);
        // The add button is only shown once a user has been found for the query.
        waitFor(() -> view(R.id.Fragment_Search_Button_add).isShown());
        assertEquals("sue_ct", text(activity.getWindow().getDecorView(), R.id.Fragment_Search_TextView_name));
        tap(R.id.Fragment_Search_Button_add);
        waitFor(() -> toastIs("Friend request sent to sue_ct"));
        // A sent request closes the search screen.
        assertTrue(activity.isFinishing());
        waitFor(() -> sue.last("peer.requests.refresh") != null);
        // sue's incoming ids on the server now hold rex's id.
        assertEquals(rex, sue.rest("GET", "/v1/friendships/incoming.json", null).get("ids").getAsString());

        // The search screen has finished, so the next lookups must start from the main activity
        // again.
        activity = main;
        openFriendSearch().setQuery("tom_ct", true);
        waitFor(() -> view(R.id.Fragment_Search_Button_add).isShown());
        tap(R.id.Fragment_Search_Button_add);
        waitFor(() -> toastIs("You are already friends with tom_ct"));
        // A refused request leaves the search screen open.
        assertFalse(activity.isFinishing());
        sue.offline();
    }

    /** Job 19: no user found gives the invite form: the agree box, the email field, then the server's answer. */
    @Test
    public void inviteByEmail() throws Exception {
        user("uma_ct");
        signIn("uma_ct", "pw");
        SearchView query = openFriendSearch();
        // An email that matches no user brings up the invite form and hides the add button.
        query.setQuery("nobody_ct@mail.example", true);
        waitFor(() -> view(R.id.Fragment_Search_Container_email).isShown());
        assertEquals(View.GONE, view(R.id.Fragment_Search_Button_add).getVisibility());
        assertEquals(app().getString(R.string.empty_search_user), text(activity.getWindow().getDecorView(), R.id.Fragment_Search_TextView_name));

        // Without the agree box the send is refused by a toast; with it, an empty email sets an
        // error on the field straight away, with no wait.
        tap(R.id.Fragment_Search_Button_send);
        waitForToast(R.string.toast_need_to_agree);
        tap(R.id.Fragment_Search_CheckBox_agree);
        tap(R.id.Fragment_Search_Button_send);
        assertEquals(app().getString(R.string.error_empty_field), this.<EditText>view(R.id.Fragment_Search_EditText_email).getError().toString());
        type(R.id.Fragment_Search_EditText_email, "friend_ct@mail.example");
        tap(R.id.Fragment_Search_Button_send);
        waitFor(() -> toastIs("Invitation sent to friend_ct@mail.example"));

        // Clearing the query brings back the info text and hides the found-user container.
        query.setQuery("", false);
        assertEquals(View.VISIBLE, view(R.id.Fragment_Search_TextView_info).getVisibility());
        assertEquals(View.GONE, view(R.id.Fragment_Search_Container_user).getVisibility());
    }

    /** Job 20: a request from another user reaches the requests tab and its badge. */
    @Test
    public void incomingRequestShowsInTabWithBadge() throws Exception {
        String vic = user("vic_ct");
        user("wes_ct");
        Peer wes = peer("wes_ct").online();
        signIn("vic_ct", "pw");
        // Tab 2 is the requests tab; its custom view holds the count badge, hidden while there are
        // no requests.
        TextView badge = (TextView) ((TabLayout) view(R.id.tabs)).getTabAt(2).getCustomView().findViewById(R.id.tab_count);
        assertEquals(View.GONE, badge.getVisibility());

        // wes makes the request over REST and then emits a refresh carrying vic's id, which makes
        // the app reload; the badge then reads "1".
        wes.rest("POST", "/v1/friendships/create.json", "{\"_email_userid\":\"vic_ct\"}");
        wes.emit("peer.requests.refresh", "{\"userId\":\"" + vic + "\"}");
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        ((TabLayout) view(R.id.tabs)).getTabAt(2).select();
        waitFor(() -> requestRow(0, "wes_ct") != null);
        wes.offline();
    }

    /** Job 21: accept and decline incoming requests, cancel a pending one. */
    @Test
    public void acceptDeclineAndCancelRequests() throws Exception {
        user("xia_ct");
        user("yan_ct");
        user("zoe_ct");
        user("abe_ct");
        // yan and zoe both ask xia, and xia asks abe, so group 0 holds yan and zoe as incoming and
        // group 1 holds abe as pending.
        Peer yan = peer("yan_ct").online();
        yan.rest("POST", "/v1/friendships/create.json", "{\"_email_userid\":\"xia_ct\"}");
        Peer zoe = peer("zoe_ct");
        zoe.rest("POST", "/v1/friendships/create.json", "{\"_email_userid\":\"xia_ct\"}");
        peer("xia_ct").rest("POST", "/v1/friendships/create.json", "{\"_email_userid\":\"abe_ct\"}");
        signIn("xia_ct", "pw");
        TabLayout.Tab tab = ((TabLayout) view(R.id.tabs)).getTabAt(2);
        tab.select();
        waitFor(() -> requestRow(0, "yan_ct") != null && requestRow(0, "zoe_ct") != null && requestRow(1, "abe_ct") != null);

        // Accepting yan sends yan a contact list with one contact, namely xia.
        requestRow(0, "yan_ct").findViewById(R.id.friend_request_add).performClick();
        waitFor(() -> requestRow(0, "yan_ct") == null);
        waitFor(() -> yan.last("peer.contactlist") != null && yan.last("peer.contactlist").getJSONArray("contacts").length() == 1);
        // Declining zoe leaves no incoming request, so the badge hides and zoe's outgoing ids on
        // the server are empty.
        requestRow(0, "zoe_ct").findViewById(R.id.friend_request_delete).performClick();
        waitFor(() -> requestRow(0, "zoe_ct") == null);
        assertEquals(View.GONE, tab.getCustomView().findViewById(R.id.tab_count).getVisibility());
        assertEquals("", zoe.rest("GET", "/v1/friendships/outgoing.json", null).get("ids").getAsString());
        // Cancelling the pending request empties abe's incoming ids.
        requestRow(1, "abe_ct").findViewById(R.id.friend_request_delete).performClick();
        waitFor(() -> requestRow(1, "abe_ct") == null);
        assertEquals("", peer("abe_ct").rest("GET", "/v1/friendships/incoming.json", null).get("ids").getAsString());
        yan.offline();
    }

    /** Socket events become models and silent flows that keep the contacts table, and the row's status, current. */
    @Test
    public void peerEventsUpdateContactsTable() throws Exception {
        SocketManager socket = SocketManager.get();
        // The second list replaces the first, so user 90, which only the first list had, is gone
        // afterwards.
        socket.onEvent("peer.contactlist", "{\"contacts\":[{\"user_id\":\"90\",\"username\":\"old\"}]}");
        socket.onEvent("peer.contactlist", "{\"contacts\":[{\"user_id\":\"91\",\"username\":\"bea\",\"online\":true,\"status\":0,"
                + "\"groups\":[\"5\"]},{\"user_id\":\"92\",\"username\":\"cal\",\"online\":false,\"status\":1}],\"usersIds\":[\"91\",\"92\"]}");
        assertNull(contact("90"));
        // 91 came with online true and status 0, giving ONLINE; 92 came with online false, giving
        // OFFLINE although its status is 1.
        assertEquals(Contact.Status.ONLINE, contact("91").getStatus());
        assertEquals(Contact.Status.OFFLINE, contact("92").getStatus());
        Cursor links = app().getContentResolver().query(DataModel.URI_GROUPS_CONTACTS.buildUpon().appendPath("5").build(),
                null, null, null, null);
        assertEquals(1, links.getCount());
        links.close();

        // Status 2 reads back as BUSY, with the red icon and the busy string; the status message
        // is stored on the same row.
        socket.onEvent("peer.status", "{\"userId\":\"91\",\"peerId\":\"p91\",\"status\":2}");
        socket.onEvent("peer.statusmessage", "{\"userId\":\"91\",\"peerId\":\"p91\",\"statusmessage\":\"busy day\"}");
        Contact bea = contact("91");
        assertEquals(Contact.Status.BUSY, bea.getStatus());
        assertEquals(R.drawable.status_do_not_disturb_red, bea.getStatus().getIconRes());
        assertEquals(R.string.busy, bea.getStatus().getStatusRes());
        assertEquals("busy day", bea.statusMessage);
        // A code with no status of its own, such as 7, reads back as OFFLINE.
        socket.onEvent("peer.status", "{\"userId\":\"91\",\"status\":7}");
        assertEquals(Contact.Status.OFFLINE, contact("91").getStatus());

        // 92 kept status 1 while offline, so coming online shows it as AWAY.
        socket.onEvent("peer.online", "{\"userId\":\"92\",\"peerId\":\"p92\"}");
        assertEquals(Contact.Status.AWAY, contact("92").getStatus());
        socket.onEvent("peer.offline", "{\"userId\":\"92\",\"peerId\":\"p92\"}");
        assertEquals(Contact.Status.OFFLINE, contact("92").getStatus());
    }

    // --- helpers ---

    private static String user(String name) {
        // Returns the server's id for the user; the email is built from the name and every
        // password is "pw", matching the signIn calls.
        return SERVER.addUser(name, name + "@mail.example", "pw");
    }

    private static Peer peer(String name) {
        // Each call makes a fresh Peer for that user, so one-off REST calls need no stored client.
        return new Peer(SERVER.url(), name, "pw");
    }

    private static boolean toastIs(String text) {
        // Only the latest toast counts, so a later toast hides an earlier match.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns null when the provider has no row for the id; the finally block closes the cursor on
     * both returns.
     */
    private Contact contact(String userId) {
        Cursor c = app().getContentResolver().query(DataModel.URI_CONTACTS.buildUpon().appendPath(userId).build(),
                Contact.PROJECTION, null, null, null);
        try {
            if (!c.moveToFirst())
                return null;
            Contact contact = new Contact();
            contact.bind(c);
            return contact;
        } finally {
            c.close();
        }
    }

    private ListView contactList() {
        return (ListView) fragment(ContactsFragment.class).getView().findViewById(android.R.id.list);
    }

    /**
     * A row counts once it exists and its status image was created from the given drawable
     * resource.
     */
    private void waitForRow(final String name, final int statusIcon) {
        waitFor(() -> {
            View row = contactRow(name);
            return row != null && statusIcon == shadowOf(((ImageView) row.findViewById(R.id.profile_picture_state))
                    .getDrawable()).getCreatedFromResId();
        });
    }

    /** Waits until the list shows exactly these names, in this order. */
    private void waitForRows(final String... names) {
        waitFor(() -> {
            ListView list = contactList();
            // Both the adapter count and the laid-out child count must match, so the rows are on
            // screen and not only in the adapter; no names waits for an empty list.
            if (list.getCount() != names.length || list.getChildCount() != names.length)
                return false;
            for (int i = 0; i < names.length; i++) {
                if (!names[i].equals(text(list.getChildAt(i), R.id.username)))
                    return false;
            }
            return true;
        });
    }

    /** Long-presses the row and picks the context menu item with that title. */
    private void chooseInContextMenu(View row, int title) {
        // The long press opens the context menu, which Robolectric shows as an AlertDialog once
        // idle has run.
        row.performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (app().getString(title).equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        // Fails when no item has the title, so a wrong state cannot pass unnoticed.
        throw new AssertionError("no item " + app().getString(title));
    }

    /** Main menu, Find friends: returns the search screen's query field. */
    private SearchView openFriendSearch() {
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_friend_search, 0);
        // Later lookups run in the search screen, which is why callers reset activity to main
        // before searching again.
        follow(FriendSearchActivity.class);
        return view(R.id.Fragment_Search_SearchView_searchFriend);
    }

    /** The shown row of a friend request (group 0 incoming, 1 pending) from or to that user, or null. */
    private View requestRow(int group, String name) {
        ExpandableListView list = (ExpandableListView) fragment(FriendRequestsFragment.class).getView().findViewById(android.R.id.list);
        // Only rows laid out on screen are checked; each child index plus the first visible
        // position gives the flat position that is unpacked.
        for (int i = 0; i < list.getChildCount(); i++) {
            long pos = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
            View child = list.getChildAt(i);
            // Group header rows are skipped because their packed type is not CHILD.
            if (ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && ExpandableListView.getPackedPositionGroup(pos) == group
                    && name.equals(text(child, R.id.friend_request_contact_name)))
                return child;
        }
        return null;
    }
}
