package sk.nornero.callme;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import server.StubServer;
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

    /** Runs the main looper until the condition holds, for 20 s at most. */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (Boolean.TRUE.equals(condition.call()))
                    return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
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

    protected void type(int id, String text) {
        this.<TextView>view(id).setText(text);
    }

    protected void tap(int id) {
        view(id).performClick();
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
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
