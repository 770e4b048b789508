/*
 * End-to-end tests of the account screens, driven through the helpers inherited from Phone against
 * a test server held in SERVER. Each test seeds users on the server, launches or signs in, acts on
 * the inherited activity field with tap, type and menu, and moves between screens with follow.
 * Outcomes are checked both in the app, through view errors, toasts, dialogs and User state, and
 * on the server, through its online flags and REST calls made by a separate Peer. Several waits
 * use waitFor, because server replies arrive asynchronously.
 */
package sk.nornero.callme;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import sk.nornero.callme.activities.LoginActivity;
import sk.nornero.callme.activities.MainActivity;
import sk.nornero.callme.activities.ProfileActivity;
import sk.nornero.callme.activities.RegistrationActivity;
import sk.nornero.callme.activities.TermsPolicyActivity;
import sk.nornero.callme.services.models.rest.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-7: launch, sign in, forgot password, register, terms and privacy, session upkeep, log out. */
public class AccountJobsTest extends Phone {

    @Test
    public void launchGoesToLoginAndWithAStoredUserToMain() throws Exception {
        SERVER.addUser("acc_ann", "acc_ann@mail.example", "secret1");
        signIn("acc_ann", "secret1");
        // A new process, where only the stored user file is left.
        Path stored = Paths.get(User.filePath + User.fileName);
        // The user file is read before tearDown, because the test writes these bytes back
        // afterwards to stand in for what survives a process restart.
        byte[] user = Files.readAllBytes(stored);
        tearDown();
        // Restores the stored user after tearDown, so the next launch finds a signed-in user as a
        // restarted process would.
        Files.write(stored, user);
        // Waiting until the server sees the user go offline means the online check at the end can
        // only pass if the relaunched app connects again.
        waitFor(() -> !SERVER.isOnline("acc_ann"));
        launch();
        follow(MainActivity.class);
        waitFor(() -> SERVER.isOnline("acc_ann"));
    }

    @Test
    public void signInChecksEmptyFieldsAndWrongPassword() {
        SERVER.addUser("acc_dan", "acc_dan@mail.example", "secret4");
        launch();
        follow(LoginActivity.class);
        // With both fields empty, the username is checked first, so only its error is expected
        // here.
        tap(R.id.sign_in_button);
        assertError(R.id.Fragment_Login_username, R.string.error_invalid_username);
        // The spaces inside and around the name pass the emptiness check and move the error to the
        // password; the later successful sign-in as acc_dan, with this text left in the field,
        // shows the spaces do not block the login.
        type(R.id.Fragment_Login_username, " acc_d an ");
        tap(R.id.sign_in_button);
        assertError(R.id.Fragment_Login_password, R.string.error_invalid_password);
        type(R.id.Fragment_Login_password, "wrong");
        tap(R.id.sign_in_button);
        waitForToast(R.string.error_invalid_credentials);
        // After a failed attempt the button must be enabled again, or the retry below could not be
        // tapped.
        assertTrue(view(R.id.sign_in_button).isEnabled());
        type(R.id.Fragment_Login_password, "secret4");
        tap(R.id.sign_in_button);
        follow(MainActivity.class);
        waitFor(() -> SERVER.isOnline("acc_dan"));
    }

    @Test
    public void forgotPasswordOpensTheResetPageOfTheServer() {
        launch();
        follow(LoginActivity.class);
        tap(R.id.Fragment_Login_forgot_password);
        // The reset page opens outside the app, so its intent is read from the started-activity
        // queue instead of being followed as an app screen.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The expected URL is built from SERVER.url(), which checks that the link is derived from
        // the server address the app was pointed at.
        assertEquals(SERVER.url() + "/resetting/request", browser.getDataString());
    }

    @Test
    public void registerChecksFieldsAndShowsServerErrors() throws Exception {
        SERVER.addUser("acc_eve", "acc_eve@mail.example", "secret5");
        launch();
        follow(LoginActivity.class);
        tap(R.id.register_button);
        follow(RegistrationActivity.class);
        tap(R.id.Fragment_Registration_registerButton);
        // An empty form reports the email field first.
        assertError(R.id.Fragment_Registration_email, R.string.error_empty_field);
        type(R.id.Fragment_Registration_email, "acc_fay@mail.example");
        type(R.id.Fragment_Registration_username, "acc_eve");
        type(R.id.Fragment_Registration_password, "secret6");
        type(R.id.Fragment_Registration_confirmPassword, "secret7");
        tap(R.id.Fragment_Registration_registerButton);
        // The mismatch between password and confirmation is reported on the password field, not on
        // the confirmation.
        assertError(R.id.Fragment_Registration_password, R.string.error_passwords_do_not_match);
        type(R.id.Fragment_Registration_confirmPassword, "secret6");
        // The form shows no sign of its CSRF token: the cookie that comes with it tells.
        final Object form = activity.getFragmentManager().findFragmentById(R.id.container);
        // The register request needs the token fetched with the form, so the test waits until the
        // fragment holds the session cookie that arrives with that token.
        waitFor(() -> field(form, "phpSesIdCookie") != null);
        // The first cookie is kept so that a fresh fetch after the server error can be detected by
        // comparing against it.
        final Object cookie = field(form, "phpSesIdCookie");
        tap(R.id.Fragment_Registration_registerButton);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("The username is already used."));
        // Dismisses the server's error dialog, which is what starts the fetch of a new token and
        // cookie.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new token and cookie are fetched for the next attempt.
        waitFor(() -> !cookie.equals(field(form, "phpSesIdCookie")));
        type(R.id.Fragment_Registration_username, "acc_fay");
        tap(R.id.Fragment_Registration_registerButton);
        waitFor(() -> activity.findViewById(R.id.Fragment_RegistrationSuccessful_ok) != null);
        tap(R.id.Fragment_RegistrationSuccessful_ok);
        // Confirming the success screen is expected to finish the registration activity.
        assertTrue(activity.isFinishing());
        // Proves the account exists by having a separate Peer, using the new credentials, read the
        // user's profile from the server.
        assertEquals("acc_fay", new Peer(SERVER.url(), "acc_fay", "secret6").rest("GET", "/v1/users/show.json", null)
                .get("username").getAsString());
    }

    @Test
    public void termsOfUseAndPrivacyPolicyLoadFromTheirLinks() {
        launch();
        Activity login = follow(LoginActivity.class);
        tap(R.id.privacy_policy);
        follow(TermsPolicyActivity.class);
        // The content loads asynchronously, so the test waits for its text instead of reading it
        // once.
        waitFor(() -> this.<TextView>view(R.id.Fragment_WebContent_content).getText().toString().startsWith("Privacy policy"));
        // Points the inherited activity back at the login screen, which is still open under the
        // policy page, so the next tap reaches its register button.
        activity = login;
        tap(R.id.register_button);
        follow(RegistrationActivity.class);
        tap(R.id.terms_of_use);
        follow(TermsPolicyActivity.class);
        waitFor(() -> this.<TextView>view(R.id.Fragment_WebContent_content).getText().toString().startsWith("Terms of use"));
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndAFailedRefreshLogsOut() throws Exception {
        SERVER.addUser("acc_gil", "acc_gil@mail.example", "secret8");
        Activity main = signIn("acc_gil", "secret8");
        // The old token is saved to detect the refresh by comparison.
        final String token = User.getInstance().getAccessToken();
        SERVER.expireAccessToken("acc_gil");
        // The profile's two requests both get 401: one refresh, and the second 401 waits for it.
        menu(R.id.action_profile);
        follow(ProfileActivity.class);
        // Waits until a refresh has replaced the expired token in the signed-in user.
        waitFor(() -> !token.equals(User.getInstance().getAccessToken()));
        // Clearing the static instance makes the following getInstance call run afresh instead of
        // returning the object the refresh just updated.
        User.instance = null;
        assertNotEquals(token, User.getInstance().getAccessToken());
        // Back on the main screen, the refresh token is used up elsewhere, so the next refresh fails
        // and the main screen logs out.
        activity.onBackPressed();
        // Resumes the main screen by hand, as returning to it with Back would.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Redeems the refresh token directly at the server's OAuth token endpoint, so it is
        // already used when the app tries to refresh with it.
        HttpURLConnection redeem = (HttpURLConnection) new URL(SERVER.url() + "/oauth/v2/token?grant_type=refresh_token").openConnection();
        redeem.setDoOutput(true);
        redeem.getOutputStream().write(("refresh_token=" + User.getInstance().getRefreshToken()).getBytes("UTF-8"));
        // A 200 response confirms the server accepted the redemption, so the app's own refresh
        // attempt is expected to fail.
        assertEquals(200, redeem.getResponseCode());
        // Expires the access token again so the app's next request gets a 401 and has to attempt
        // that failing refresh.
        SERVER.expireAccessToken("acc_gil");
        activity = main;
        // Changing the presence to away makes a server request, which is what exposes the failed
        // refresh and leads to the logout.
        tap(R.id.nav_item_away);
        follow(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(User.isLogged());
        waitFor(() -> !SERVER.isOnline("acc_gil"));
    }

    @Test
    public void peerExistsDialogAttachesOrLogsOutAndPeerRemoveLogsOut() throws Exception {
        SERVER.addUser("acc_hal", "acc_hal@mail.example", "secret9");
        // A second session of the same user, already online, so signing in from the app triggers
        // the peer-exists dialog.
        final Peer other = new Peer(SERVER.url(), "acc_hal", "secret9").online();
        // The contact list event shows the other session is fully connected before the app signs
        // in.
        waitFor(() -> other.last("peer.contactlist") != null);
        launch();
        follow(LoginActivity.class);
        type(R.id.Fragment_Login_username, "acc_hal");
        type(R.id.Fragment_Login_password, "secret9");
        tap(R.id.sign_in_button);
        // The positive choice takes over the session: the app reaches the main screen and the
        // other session is told to remove itself.
        peerExistsDialog().getActionButton(DialogAction.POSITIVE).performClick();
        follow(MainActivity.class);
        waitFor(() -> other.last("peer.remove") != null);
        // The other phone attaches in turn, and this one is logged out.
        other.emit("peer.attach", "{\"client\":\"Android\",\"peerId\":\"" + other.peerId + "\",\"userId\":\"" + other.userId
                + "\",\"token\":\"" + other.rest("GET", "/v1/users/show.json", null).get("socketio_token_ref").getAsString() + "\"}");
        follow(LoginActivity.class);
        assertFalse(User.isLogged());
        type(R.id.Fragment_Login_username, "acc_hal");
        type(R.id.Fragment_Login_password, "secret9");
        tap(R.id.sign_in_button);
        // The negative choice leaves the app on the login screen and still signed out.
        peerExistsDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        follow(LoginActivity.class);
        assertFalse(User.isLogged());
        other.offline();
    }

    @Test
    public void logOutFromTheMenu() {
        SERVER.addUser("acc_ivy", "acc_ivy@mail.example", "secret10");
        signIn("acc_ivy", "secret10");
        menu(R.id.action_logout);
        follow(LoginActivity.class);
        assertFalse(User.isLogged());
        waitFor(() -> !SERVER.isOnline("acc_ivy"));
    }

    private MaterialDialog peerExistsDialog() {
        // Waits until the latest dialog is a showing MaterialDialog whose title matches the
        // logged-in title, so an unrelated dialog is never returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && app().getString(R.string.dialog_logged_in_title).equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the activity's options menu, as a tap on it does. */
    private void menu(int itemId) {
        idle();
        // performIdentifierAction returns true only when an item with this id exists and its
        // action ran, so a missing or disabled menu entry fails here.
        assertTrue(this.<Toolbar>view(R.id.toolbar).getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    private void assertError(int viewId, int stringRes) {
        // String.valueOf turns a missing error into the text "null", so the assertion fails with a
        // message instead of throwing.
        assertEquals(app().getString(stringRes), String.valueOf(this.<TextView>view(viewId).getError()));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field inherited from a
        // superclass is not found and throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        // The fragment's fields are private, so access has to be opened before reading.
        f.setAccessible(true);
        return f.get(owner);
    }
}
