/*
 * Tests the group features: groups made on the server through a Peer's REST calls, the main
 * screen's drawer that lists them above an add-group footer, the group screen with its members,
 * its add-member list and its rename and delete dialogs, and the content provider's group queries.
 * Tests sign in, then wait until the rows built by row and rows match, reading views straight from
 * each adapter rather than from laid-out children. Dialog steps press MaterialDialog buttons and
 * idle the looper, and server refusals are checked by the latest toast text. The field main keeps
 * the signed-in main activity so the drawer can still be reached after a group screen opens.
 */
package sk.nornero.callme;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sk.nornero.callme.activities.CallActivity;
import sk.nornero.callme.activities.ChatActivity;
import sk.nornero.callme.activities.GroupActivity;
import sk.nornero.callme.data.ADAO;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.rest.ContactGroupId;
import sk.nornero.callme.services.models.rest.GroupsContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13-17: the group list, a group's screen and its members, rename and delete. */
public class GroupJobsTest extends Phone {

    /**
     * Set by signIn in the tests that use the drawer; drawer() and footer() read from it, so it
     * must be assigned before they are called.
     */
    private Activity main;

    @Test
    public void groupListAndCreateGroup() {
        SERVER.addUser("gina", "gina@mail.example", "pw13");
        createGroup(new Peer(SERVER.url(), "gina", "pw13"), "Family");
        main = signIn("gina", "pw13");
        waitFor(() -> rows(drawer(), R.id.li_group_name).equals(Arrays.asList("Family")));

        EditText name = footer().findViewById(R.id.footer_edittext_add_group);
        // With the field empty the plus button only sets an error on it.
        footer().findViewById(R.id.footer_plus_add_group).performClick();
        assertNotNull(name.getError());
        name.setText("Work");
        footer().findViewById(R.id.footer_plus_add_group).performClick();
        // With a name the plus button opens a confirm dialog; its positive button creates the
        // group.
        button(DialogAction.POSITIVE);
        waitFor(() -> rows(drawer(), R.id.li_group_name).equals(Arrays.asList("Family", "Work")));
        // The field is cleared once the group has been created.
        assertEquals("", name.getText().toString());
        // A tap on the footer row beside its field and button opens no group.
        ListView drawer = drawer();
        // The footer is the last position of the drawer.
        drawer.performItemClick(footer(), drawer.getCount() - 1, drawer.getItemIdAtPosition(drawer.getCount() - 1));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void openGroupAndUseMembers() throws Exception {
        SERVER.addUser("hugo", "hugo@mail.example", "pw14");
        String hana = SERVER.addUser("hana", "hana@mail.example", "pw14b");
        SERVER.befriend("hugo", "hana");
        Peer owner = new Peer(SERVER.url(), "hugo", "pw14");
        // hana joins the group through the server before hugo signs in, so the group screen starts
        // with her as a member.
        toggleMember(owner, createGroup(owner, "Band"), hana);
        Peer peer = new Peer(SERVER.url(), "hana", "pw14b").online();
        // Waiting for the server to see hana online makes her row's state settled before the
        // screen opens.
        waitFor(() -> SERVER.isOnline("hana"));
        openGroup("hugo", "pw14");
        assertEquals("Band", ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        waitFor(() -> rows(view(android.R.id.list), R.id.username).equals(Arrays.asList("hana")));

        ListView list = view(android.R.id.list);
        // The phone button starts an outgoing audio call and the camera button a video call, both
        // to hana's id; a tap on the row opens a chat with her Contact.
        row(list, 0).findViewById(R.id.phone).performClick();
        assertCall(CallActivity.CallType.OUTGOING_AUDIO, hana);
        row(list, 0).findViewById(R.id.camera).performClick();
        assertCall(CallActivity.CallType.OUTGOING_VIDEO, hana);
        list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(hana, ((Contact) chat.getParcelableExtra(Contact.BUNDLE)).userId);
        peer.offline();
    }

    @Test
    public void addAndRemoveMember() {
        SERVER.addUser("ivan", "ivan@mail.example", "pw15");
        SERVER.addUser("iris", "iris@mail.example", "pw15b");
        SERVER.befriend("ivan", "iris");
        createGroup(new Peer(SERVER.url(), "ivan", "pw15"), "Club");
        openGroup("ivan", "pw15");

        // The add-member list shows iris with the add icon; tapping her row turns it into a
        // checkmark.
        menu(R.id.action_add_member);
        waitFor(() -> rows(view(android.R.id.list), R.id.add_member_username).equals(Arrays.asList("iris"))
                && icon(0) == R.drawable.group_add);
        ListView candidates = view(android.R.id.list);
        candidates.performItemClick(row(candidates, 0), 0, candidates.getItemIdAtPosition(0));
        waitFor(() -> icon(0) == R.drawable.group_checkmark);

        // Back returns to the group screen, which now lists iris as a member.
        activity.onBackPressed();
        idle();
        waitFor(() -> rows(view(android.R.id.list), R.id.username).equals(Arrays.asList("iris")));
        ListView members = view(android.R.id.list);
        // The long-click listener is called directly; its dialog's positive button removes the
        // member.
        members.getOnItemLongClickListener().onItemLongClick(members, row(members, 0), 0, members.getItemIdAtPosition(0));
        button(DialogAction.POSITIVE);
        waitFor(() -> rows(view(android.R.id.list), R.id.username).isEmpty());
    }

    @Test
    public void renameGroup() {
        SERVER.addUser("jill", "jill@mail.example", "pw16");
        Peer owner = new Peer(SERVER.url(), "jill", "pw16");
        createGroup(owner, "Old");
        openGroup("jill", "pw16");

        menu(R.id.action_rename_group);
        // The rename dialog opens with the current name filled in.
        EditText input = dialog().getInputEditText();
        assertEquals("Old", input.getText().toString());
        input.setText("New");
        button(DialogAction.POSITIVE);
        waitFor(() -> "New".equals(((AppCompatActivity) activity).getSupportActionBar().getTitle()));
        assertEquals(Arrays.asList("New"), rows(drawer(), R.id.li_group_name));
        // The server's only group now carries the new name.
        assertEquals("New", serverGroups(owner).get(0));
    }

    @Test
    public void deleteGroup() {
        SERVER.addUser("kate", "kate@mail.example", "pw17");
        Peer owner = new Peer(SERVER.url(), "kate", "pw17");
        createGroup(owner, "Gone");
        openGroup("kate", "pw17");

        menu(R.id.action_delete_group);
        button(DialogAction.POSITIVE);
        // A deleted group closes its screen, and both the drawer and the server's list end up
        // empty.
        waitFor(() -> activity.isFinishing());
        assertTrue(rows(drawer(), R.id.li_group_name).isEmpty());
        assertTrue(serverGroups(owner).isEmpty());
    }

    /** Refusals of the server reach the user as its message, and the screen keeps what it had. */
    @Test
    public void serverRefusalsShowItsMessage() {
        SERVER.addUser("leon", "leon@mail.example", "pw18");
        Peer owner = new Peer(SERVER.url(), "leon", "pw18");
        int id = createGroup(owner, "Crew");
        openGroup("leon", "pw18");

        menu(R.id.action_rename_group);
        // A blank name is refused with the server's message and the title keeps "Crew".
        dialog().getInputEditText().setText(" ");
        button(DialogAction.POSITIVE);
        waitForText("The group needs a name");
        assertEquals("Crew", ((AppCompatActivity) activity).getSupportActionBar().getTitle());

        // The group is deleted on the server behind the app, so the app's delete is refused with
        // "Group not found", the screen stays open and the drawer keeps the group.
        owner.rest("PUT", "/v1/friends/groups/delete.json", "{\"group_id\":" + id + "}");
        menu(R.id.action_delete_group);
        button(DialogAction.POSITIVE);
        waitForText("Group not found");
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("Crew"), rows(drawer(), R.id.li_group_name));

        EditText name = footer().findViewById(R.id.footer_edittext_add_group);
        // After the server refuses a blank name the field keeps its text.
        name.setText(" ");
        footer().findViewById(R.id.footer_plus_add_group).performClick();
        button(DialogAction.POSITIVE);
        waitForText("The group needs a name");
        assertEquals(" ", name.getText().toString());
    }

    /** A group's members come from its own links only; the add list shows every contact once. */
    @Test
    public void groupQueriesKeepGroupsApart() {
        ContentResolver resolver = app().getContentResolver();
        // Contact 1 is in group 1, contact 2 in groups 1 and 2, and contact 3 in group 2.
        resolver.bulkInsert(DataModel.URI_CONTACTS, ADAO.toContentValues(Arrays.asList(
                contact("1", "amy"), contact("2", "bea"), contact("3", "zoe"))));
        resolver.bulkInsert(DataModel.URI_GROUPS_CONTACTS, ADAO.toContentValues(Arrays.asList(
                new GroupsContacts("1", 1), new GroupsContacts("2", 1), new GroupsContacts("2", 2),
                new GroupsContacts("3", 2))));

        assertEquals(Arrays.asList("amy", "bea"), query(Uri.withAppendedPath(DataModel.URI_GROUPS_CONTACTS, "1"),
                Contact.PROJECTION));
        // Every contact appears once with 1 if it is in group 1 and 0 otherwise, so bea appears
        // once despite two links and zoe reads "zoe 0".
        assertEquals(Arrays.asList("amy 1", "bea 1", "zoe 0"), query(Uri.withAppendedPath(DataModel.URI_CONTACTS_GROUP_ID, "1"),
                ContactGroupId.PROJECTION));

        // A uri that no query reads gives no cursor.
        assertNull(resolver.query(DataModel.URI_GROUPS_CONTACTS, null, null, null, null));

        // Deleting group 1 drops its links, while group 2 still holds bea and zoe.
        resolver.delete(Uri.withAppendedPath(DataModel.URI_GROUPS, "1"), null, null);
        assertEquals(Collections.emptyList(), query(Uri.withAppendedPath(DataModel.URI_GROUPS_CONTACTS, "1"), Contact.PROJECTION));
        assertEquals(Arrays.asList("bea", "zoe"), query(Uri.withAppendedPath(DataModel.URI_GROUPS_CONTACTS, "2"),
                Contact.PROJECTION));
    }

    /** Usernames by name, each followed by its group id where the projection has one. */
    private List<String> query(Uri uri, String[] projection) {
        List<String> rows = new ArrayList<>();
        // Rows come sorted by username, which fixes the order the tests compare.
        try (Cursor c = app().getContentResolver().query(uri, projection, null, null, "username ASC")) {
            while (c.moveToNext()) {
                // getColumnIndex gives -1 when the projection has no group id, so such rows add
                // only the username; with it, bea in group 1 reads "bea 1".
                int group = c.getColumnIndex(GroupsContacts.GROUP_ID);
                rows.add(c.getString(c.getColumnIndex(Contact.USERNAME)) + (group < 0 ? "" : " " + c.getInt(group)));
            }
        }
        return rows;
    }

    private static Contact contact(String id, String username) {
        // Only the id and the username are set, which is all the group queries read.
        Contact c = new Contact();
        c.userId = id;
        c.username = username;
        return c;
    }

    /** Opens the user's only group from the drawer of the main screen. */
    private void openGroup(String user, String pw) {
        main = signIn(user, pw);
        // Waits for exactly one group; it sits at drawer position 1, after the drawer's first row.
        waitFor(() -> rows(drawer(), R.id.li_group_name).size() == 1);
        ListView drawer = drawer();
        drawer.performItemClick(row(drawer, 1), 1, drawer.getItemIdAtPosition(1));
        follow(GroupActivity.class);
    }

    private void assertCall(CallActivity.CallType type, String userId) {
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The call type travels as its ordinal under literal key strings; the default -1 makes a
        // missing extra fail the check.
        assertEquals(type.ordinal(), call.getIntExtra("CallActivity.BUNDLE_CALL_TYPE", -1));
        assertEquals(userId, call.getStringExtra("CallActivity.BUNDLE_USER_ID"));
    }

    private static int createGroup(Peer owner, String name) {
        // Returns the server's id for the new group, taken from the "id" field of the answer.
        return owner.rest("PUT", "/v1/friends/groups/create.json", "{\"groupname\":\"" + name + "\"}").get("id").getAsInt();
    }

    private static void toggleMember(Peer owner, int groupId, String userId) {
        // Posts the group id and user id with type USER; openGroupAndUseMembers uses it to make
        // hana a member.
        owner.rest("POST", "/v1/friends/groups/update.json",
                "{\"group_id\":" + groupId + ",\"type\":\"USER\",\"user_id\":\"" + userId + "\"}");
    }

    private static List<String> serverGroups(Peer owner) {
        List<String> names = new ArrayList<>();
        // Names come in the server's order; renameGroup reads index 0 as the only group.
        owner.rest("GET", "/v1/friends/groups/list.json", null).getAsJsonArray("groups")
                .forEach(g -> names.add(g.getAsJsonObject().get("name").getAsString()));
        return names;
    }

    private ListView drawer() {
        // The fragment's own view is the list; the <fragment> tag gives it the tag's id.
        return (ListView) main.getFragmentManager().findFragmentById(R.id.drawer_fragment).getView();
    }

    private View footer() {
        ListView drawer = drawer();
        // The footer is the drawer's last position, which also includes header and footer views.
        return row(drawer, drawer.getCount() - 1);
    }

    private int icon(int position) {
        ListView list = view(android.R.id.list);
        // Gives the drawable resource id of the add-member icon at that position, to tell add from
        // checkmark.
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.add_member_icon)).getDrawable())
                .getCreatedFromResId();
    }

    /** The row the list shows at a position, as its adapter builds it. */
    private static View row(ListView list, int position) {
        // Builds a fresh view with no recycled one, so checks don't depend on the list having been
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of one view in every adapter row of the list, headers and footers left out. */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Starts after the header views and stops before the footer views, so only group or
        // contact rows are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Picks an item of the toolbar's menu, as the overflow popup would. */
    private void menu(int itemId) {
        Menu menu = ((Toolbar) view(R.id.toolbar)).getMenu();
        // Fails first when the menu lacks the item, so a hidden action cannot pass unnoticed.
        assertNotNull(menu.findItem(itemId));
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void button(DialogAction action) {
        // idle lets the click's work and any dialog it opens run before the next step.
        dialog().getActionButton(action).performClick();
        idle();
    }

    private void waitForText(String toast) {
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
