package sk.nornero.callme;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.github.nkzawa.socketio.client.IO;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;
import server.StubServer;
import sk.nornero.callme.fragments.ContactsFragment;
import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.services.socket.SocketManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone a job test runs on: the app under Robolectric against one server stand-in per JVM.
 * Activities are started the way the app starts them, and the main looper runs while waiting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {

    protected static final StubServer SERVER = StubServer.start(0);

    static {
        System.setProperty("callme.server", SERVER.url());
    }

    /** Runs the static part above before Robolectric creates the first test's application. */
    @BeforeClass
    public static void setServerBeforeTheApplication() {
    }

    @Before
    public void keepUserFileInTempFolder() throws Exception {
        User.filePath = java.nio.file.Files.createTempDirectory("callme").toString() + "/";
    }

    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    protected Activity activity;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity, as the phone's launcher does. */
    protected Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    protected Activity start(Intent intent) {
        // Android hands the activity its intent through a parcel, so extras arrive as copies.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            mControllers.add(controller);
            activity = controller.setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity of the given class and starts it. */
    protected <A extends Activity> A follow(final Class<A> cls) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                        next[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return cls.cast(start(next[0]));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for 60 s at most; its clock goes on with
     * the time spent, so delayed posts (retries, timeouts) run as on a phone. A condition that
     * throws (a view not there yet) counts as not yet held.
     */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (Boolean.TRUE.equals(condition.call()))
                    return;
            } catch (Exception | AssertionError e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting", last);
    }

    protected void waitForToast(final int stringRes) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getString(stringRes).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected <V extends View> V view(int id) {
        @SuppressWarnings("unchecked")
        V v = (V) activity.findViewById(id);
        if (v == null)
            fail("no view " + app().getResources().getResourceEntryName(id));
        return v;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The fragment of that class in the current activity, or null. */
    protected <F extends Fragment> F find(Class<F> cls) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (cls.isInstance(f))
                return cls.cast(f);
        }
        return null;
    }

    protected <F extends Fragment> F fragment(Class<F> cls) {
        F f = find(cls);
        if (f == null)
            fail("no " + cls.getSimpleName());
        return f;
    }

    /** The shown row of the contact with that name in the contacts tab, or null. */
    protected View contactRow(String name) {
        ListView list = (ListView) fragment(ContactsFragment.class).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.username)))
                return list.getChildAt(i);
        }
        return null;
    }

    protected void type(int id, String text) {
        this.<TextView>view(id).setText(text);
    }

    protected void tap(int id) {
        tap(view(id));
    }

    /** A tap, then the main looper runs: ButterKnife takes no second click until it has. */
    protected void tap(View v) {
        v.performClick();
        idle();
    }

    /** Signs the user in through the login screen and returns the main screen. */
    protected Activity signIn(String username, String password) {
        launch();
        follow(sk.nornero.callme.activities.LoginActivity.class);
        type(R.id.Fragment_Login_username, username);
        type(R.id.Fragment_Login_password, password);
        tap(R.id.sign_in_button);
        return follow(sk.nornero.callme.activities.MainActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : mControllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        SocketManager.get().disconnect();
        User.deleteApplicationDirectory();
        // The app's singletons outlive a test in Robolectric's class loader; a new test starts a new process.
        clear(SocketManager.class, "INSTANCE");
        clear(EventBus.class, "defaultInstance");
        // ButterKnife drops a click while its static debounce flag waits for a post that a failed test left queued.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // socket.io keeps its Manager per URL, with the socket and listeners of every earlier test's app.
        Field managers = IO.class.getDeclaredField("managers");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
