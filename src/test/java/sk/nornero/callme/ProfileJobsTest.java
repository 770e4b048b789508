/*
 * Robolectric tests that drive the profile screen against the test server held in SERVER, signing
 * in through the Phone base class and opening the profile from the toolbar menu. Each test seeds
 * accounts, and sometimes profile data or an online friend (Peer), before the app signs in. The
 * test then asserts on the profile fields and on what the server and the friend received.
 */
package sk.nornero.callme;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.nornero.callme.activities.ProfileActivity;
import sk.nornero.callme.services.models.rest.Country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 33-34: view and edit the profile and the status message. */
public class ProfileJobsTest extends Phone {

    @Test
    public void viewProfileShowsTheServersData() {
        SERVER.addUser("pro_kai", "pro_kai@mail.example", "secret11");
        // The profile is set by a second REST client before the app signs in, so the fields the
        // screen shows can only have come from the server.
        new Peer(SERVER.url(), "pro_kai", "secret11").rest("POST", "/v1/account/update_profile.json",
                "{\"realName\":\"Kai\",\"city\":\"Brno\",\"country\":\"SK\"}");
        signIn("pro_kai", "secret11");
        menu(R.id.action_profile);
        follow(ProfileActivity.class);
        // Both conditions are needed because the assertions below read the text fields and the
        // selected item of the country spinner, which has no adapter until the country list is
        // loaded.
        waitFor(() -> "pro_kai@mail.example".equals(text(R.id.Fragment_Profile_registeredEmail))
                && this.<Spinner>view(R.id.Fragment_Profile_country).getAdapter() != null);
        assertEquals("Kai", text(R.id.Fragment_Profile_name));
        assertEquals("Brno", text(R.id.Fragment_Profile_city));
        // The spinner's items are Country objects, so the selection is checked by its isoCode
        // against the "SK" sent to update_profile.
        assertEquals("SK", ((Country) this.<Spinner>view(R.id.Fragment_Profile_country).getSelectedItem()).isoCode);
        // Fields are disabled in view mode; the action_edit item switches them on.
        assertFalse(view(R.id.Fragment_Profile_name).isEnabled());
    }

    @Test
    public void editProfileSavesFieldsAndStatusMessageAndShowsServerErrors() throws Exception {
        SERVER.addUser("pro_lea", "pro_lea@mail.example", "secret12");
        SERVER.addUser("pro_max", "pro_max@mail.example", "secret13");
        SERVER.befriend("pro_lea", "pro_max");
        final Peer max = new Peer(SERVER.url(), "pro_max", "secret13").online();
        signIn("pro_lea", "secret12");
        menu(R.id.action_profile);
        follow(ProfileActivity.class);
        // pro_lea has no stored profile data, so only the spinner's adapter is waited for, and the
        // fields start empty.
        waitFor(() -> this.<Spinner>view(R.id.Fragment_Profile_country).getAdapter() != null);
        // Back while editing discards the edits.
        menu(R.id.action_edit);
        type(R.id.Fragment_Profile_name, "Zed");
        activity.onBackPressed();
        // The name is back to the empty stored value, not "Zed".
        assertEquals("", text(R.id.Fragment_Profile_name));
        assertFalse(view(R.id.Fragment_Profile_name).isEnabled());

        menu(R.id.action_edit);
        type(R.id.Fragment_Profile_alternativeEmail, "not-an-email");
        // A second press of action_edit saves. The server's updateProfile answers status ERROR for
        // an alternative email that does not match its pattern, and the app shows that message in
        // an alert dialog.
        menu(R.id.action_edit);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getMessage().toString().contains("The alternative email is not valid."));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is dismissed the screen stays in edit mode, so the next fields can be
        // typed without pressing action_edit again.
        assertTrue(view(R.id.Fragment_Profile_name).isEnabled());
        // The status message of that save still went out, and put the stored fields back.
        waitFor(() -> max.last("peer.statusmessage") != null);

        type(R.id.Fragment_Profile_name, "Lea");
        type(R.id.Fragment_Profile_alternativeEmail, "lea@other.example");
        type(R.id.Fragment_Profile_statusMessage, "At lunch");
        type(R.id.Fragment_Profile_state, "Moravia");
        // This third press saves valid values, and the server answers status OK.
        menu(R.id.action_edit);
        waitForToast(R.string.profile_change_successful);
        assertFalse(view(R.id.Fragment_Profile_name).isEnabled());
        assertEquals("Moravia", text(R.id.Fragment_Profile_state));
        waitFor(() -> "At lunch".equals(max.last("peer.statusmessage").optString("statusmessage")));
        // A fresh client reads the profile back through show.json, whose keys are snake_case
        // (real_name, email_alternative), unlike the camelCase keys that update_profile takes.
        JsonObject show = new Peer(SERVER.url(), "pro_lea", "secret12").rest("GET", "/v1/users/show.json", null);
        assertEquals("Lea", show.get("real_name").getAsString());
        assertEquals("lea@other.example", show.get("email_alternative").getAsString());
        max.offline();
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    /** Picks an item of the activity's options menu, as a tap on it does. */
    private void menu(int itemId) {
        idle();
        assertTrue(this.<Toolbar>view(R.id.toolbar).getMenu().performIdentifierAction(itemId, 0));
        idle();
    }
}
