/*
 * Robolectric tests for rules that sit below the screens. They cover how a REST failure reaches a
 * flow's delegate, how a contact list is parsed, how the country list and its code index are
 * built, and which content URIs a contact list update notifies. Some tests talk to SERVER through
 * the app's own flows, while others call the parsers and helpers directly.
 */
package sk.nornero.callme;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.flows.impl.CreateFriendshipFlow;
import sk.nornero.callme.flows.impl.PeerContactListFlow;
import sk.nornero.callme.services.io.CreateFriendshipRequest;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.StatusResponse;
import sk.nornero.callme.services.io.UpdateProfileRequest;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.rest.Country;
import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.services.models.sys.PeerContactList;
import sk.nornero.callme.utils.CountryHelper;
import sk.nornero.callme.utils.Strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the jobs rest on that no single screen reaches. */
public class RulesTest extends Phone {

    @Test
    public void restFailureReachesFlowsWithServerMessageUnless401() {
        SERVER.addUser("rula", "rula@mail.example", "pw-r1");
        signIn("rula", "pw-r1");
        // Statuses other than 400 and 401 pass through, with the body read as an ErrorResponse.
        Object[] failure = befriend("nobody-here");
        assertEquals(404, ((RetrofitError) failure[0]).getResponse().getStatus());
        assertEquals("User not found", ((ErrorResponse) failure[1]).message);
        // A 401 becomes UnauthorizedException: the flow gets neither, and the token is refreshed.
        String expired = User.getInstance().getAccessToken();
        SERVER.expireAccessToken("rula");
        // After the token expires, the same request gets a 401. The delegate is still called,
        // since befriend only returns once userId is set, but both error and body arrive as null.
        failure = befriend("nobody-here");
        assertNull(failure[0]);
        assertNull(failure[1]);
        // The refresh finishes on its own, so the test waits until the stored access token differs
        // from the old one.
        waitFor(() -> !expired.equals(User.getInstance().getAccessToken()));
    }

    @Test
    public void contactListReadsTrueTrueStringOrOneAndSurvivesOddBooleans() {
        // The input uses unquoted keys and single quotes. Contact a has online as the string
        // 'true', b as true, c as null and d as 1, so only c ends up offline. Every favorite value
        // is an object, a string, an array or 0, and all of them read as false.
        PeerContactList list = Strings.create("{contacts:[{user_id:a,online:'true',favorite:{}},"
                + "{user_id:b,online:true,favorite:'no'},{user_id:c,online:null,favorite:[true]},"
                + "{user_id:d,online:1,favorite:0}]}", PeerContactList.class);
        List<Contact> c = list.contacts;
        assertTrue(c.get(0).online && c.get(1).online && !c.get(2).online && c.get(3).online);
        assertFalse(c.get(0).favorite || c.get(1).favorite || c.get(2).favorite || c.get(3).favorite);
        // Registration errors arrive HTML-escaped; the error dialog shows them unescaped.
        assertEquals("\"x\" is taken", Strings.fix("&quot;x&quot; is taken"));
    }

    @Test
    public void countryListPutsHintedPlaceholderFirstAndIndexesEveryCode() {
        // A new user has no country, so the list opens with a placeholder whose isoCode is "0" and
        // whose name is the hint passed in.
        User.createNewUser("rufus", "pw", "t", "r");
        Map<String, Integer> index = new HashMap<>();
        List<Country> countries = CountryHelper.getCountryList(User.getInstance(), index, "Country");
        assertEquals("0", countries.get(0).isoCode);
        assertEquals("Country", countries.get(0).name);
        // The index maps each isoCode to its position in the list, which lets a spinner select an
        // item by code.
        for (int i = 0; i < countries.size(); i++)
            assertEquals(i, (int) index.get(countries.get(i).isoCode));

        // The last argument is the country. Once it is set to SK, the placeholder is gone and the
        // index finds SK at its real position.
        User.getInstance().updateUser(new UpdateProfileRequest("", "", "", "", "", "", "", "", "", "SK"));
        index.clear();
        countries = CountryHelper.getCountryList(User.getInstance(), index, "Country");
        assertFalse(index.containsKey("0"));
        assertEquals("SK", countries.get(index.get("SK")).isoCode);
    }

    @Test
    public void contactListRefreshesEveryViewThatJoinsContacts() {
        int[] recents = watch(DataModel.URI_CONVERSATIONS);
        // The two group URIs are built for group id 7, and the contact list must notify both of
        // them as well as the conversations URI.
        int[] members = watch(DataModel.URI_GROUPS_CONTACTS.buildUpon().appendPath("7").build());
        int[] addable = watch(DataModel.URI_CONTACTS_GROUP_ID.buildUpon().appendPath("7").build());
        new PeerContactListFlow(Strings.create("{contacts:[{user_id:u1,username:ulla}]}", PeerContactList.class)).onStart();
        idle();
        assertTrue(recents[0] > 0 && members[0] > 0 && addable[0] > 0);
    }

    /** Counts the changes a loader on this uri would be told of. */
    private int[] watch(Uri uri) {
        // A one-element array lets the anonymous observer count changes while the caller reads the
        // same array after idle().
        final int[] changes = {0};
        Cursor cursor = app().getContentResolver().query(uri, null, null, null, null);
        // With a null handler, onChange runs on the thread that sends the notification. A change
        // is only counted if the provider's cursor watches this uri.
        cursor.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        return changes;
    }

    /** Sends a friend request through the app's flow; returns the failure's error and body. */
    private Object[] befriend(String user) {
        // Slots hold the error, the body and the userId. The userId is written last and is the
        // only slot that is never null, so it alone signals that the delegate ran.
        final Object[] failure = new Object[3];
        // The request goes through the app's flow factory, so it uses the same REST client and 401
        // handling that the screens use.
        FlowManager.get().factory().createFriendship(new CreateFriendshipRequest(user), new CreateFriendshipFlow.Delegate() {
            @Override
            public void onCreateFriendshipFailed(String userId, RetrofitError error, ErrorResponse errorResponse) {
                failure[0] = error;
                failure[1] = errorResponse;
                failure[2] = userId;
            }

            @Override
            public void onCreateFriendshipSucceed(String userId, StatusResponse response) {
            }
        }).onStart();
        waitFor(() -> failure[2] != null);
        return failure;
    }
}
