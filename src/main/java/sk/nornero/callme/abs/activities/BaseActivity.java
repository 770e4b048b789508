/*
 * Base screen for three shared concerns: fragment and dialog helpers keyed by one tag each, the
 * Retrofit error handler, and the login sequence. startLoginProcess connects the socket and
 * requests the profile. mShowResponseCallback stores the profile and calls onAPILogin, which
 * starts a register flow that reports back through the RegisterFlow.Delegate methods. A 401 starts
 * a token refresh, tracked in mRefreshState, and a successful refresh repeats the login sequence.
 * logoutUser is the exit for failed refreshes, a missing profile and peer removal, and returns to
 * LoginActivity.
 */
package sk.nornero.callme.abs.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.BaseFragment;
import sk.nornero.callme.activities.LoginActivity;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.flows.impl.RegisterFlow;
import sk.nornero.callme.services.OAuthInterface;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.ServiceLocator;
import sk.nornero.callme.services.exceptions.InvalidCredentialsException;
import sk.nornero.callme.services.exceptions.UnauthorizedException;
import sk.nornero.callme.services.io.GetTokenResponse;
import sk.nornero.callme.services.io.ShowResponse;
import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.services.models.sys.PeerRemove;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.utils.Config;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;

public abstract class BaseActivity extends AppCompatActivity implements ErrorHandler, RegisterFlow.Delegate
{
    /**
     * Tag given to fragments placed by showFragment and addFragment; getVisibleFragment looks it
     * up.
     */
    private static final String FRAGMENT_TAG = "Fragment.TAG";
    private static final String DIALOG_FRAGMENT_TAG = "DialogFragment.TAG";

    /**
     * -1 means no refresh pending, 0 a refresh request in flight, and 1 a refresh finished and not
     * yet followed by a profile load or a register-flow login. Volatile because callbacks write it
     * and handleError reads it on the network threads.
     */
    private volatile int mRefreshState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.p(this, "onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Makes this screen the handler for errors of the locator's services; onResume sets it
        // again.
        ServiceLocator.get().setErrorHandler(this);
    }

    public void showFragment(Fragment fragment, int containerRes, boolean addToBackStack)
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace removes the fragments already in the container, then tags the new one so
        // getVisibleFragment finds it.
        ft.replace(containerRes, fragment, FRAGMENT_TAG);
        if (addToBackStack)
            ft.addToBackStack(null);
        // commit throws if called after the activity state is saved, unlike the add and remove
        // helpers, which use commitAllowingStateLoss.
        ft.commit();
    }

    public void showFragment(Fragment fragment, boolean addToBackStack)
    {
        // Places the fragment in the activity's root content view instead of a layout container.
        showFragment(fragment, android.R.id.content, addToBackStack);
    }

    public void showFragment(Fragment fragment)
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only makes a hidden fragment visible again; it does not attach a new one.
        ft.show(fragment);
        ft.commit();
    }

    public void addFragment(Fragment fragment, int containerRes, boolean addToBackStack)
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerRes, fragment, FRAGMENT_TAG);
        if (addToBackStack)
            ft.addToBackStack(null);
        // Allowing state loss lets this run after onSaveInstanceState without an exception, but
        // the change is lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    public void addFragment(Fragment fragment, boolean addToBackStack)
    {
        addFragment(fragment, android.R.id.content, addToBackStack);
    }

    public void removeFragment(Fragment fragment)
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
    }

    public void hideFragment(Fragment fragment)
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(fragment);
        ft.commit();
    }

    public DialogFragment getVisibleDialog()
    {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(DIALOG_FRAGMENT_TAG);
        // Null when nothing is shown under the dialog tag or the tagged fragment is not a
        // DialogFragment.
        return (DialogFragment) (fragment instanceof DialogFragment ? fragment : null);
    }

    public void showDialog(DialogFragment dialogFragment)
    {
        // One dialog at a time: a request made while one is shown is dropped, not queued.
        if (getVisibleDialog() == null)
            dialogFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseFragment> T getVisibleFragment()
    {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        // Unchecked cast: null when nothing is tagged, and a ClassCastException at the caller if T
        // does not match the fragment.
        return (T) fragment;
    }

    /*
     * ErrorHandler
     */

    /**
     * Runs on the network threads, so two 401s at once are handled one after the other and only
     * the first starts a refresh.
     */
    @Override
    public synchronized Throwable handleError(RetrofitError error)
    {
        Throwable result = error;

        Response r = error.getResponse();
        if (r != null)
        {
            // Only these two statuses are mapped; errors without a response, such as network
            // failures, and every other status return the original error.
            switch (r.getStatus())
            {
                /* Invalid username or password */
                case 400:
                    Log.p(this, "returning invalid credentials");
                    // Lets callers test for wrong credentials by exception type.
                    result = new InvalidCredentialsException();
                    break;

                /* Session expires */
                case 401:
                    Log.p(this, "returning unauthorised");
                    // -1 starts a refresh. 1 means a refresh already finished and this request was
                    // still rejected, so the user is logged out. 0 leaves the refresh in flight
                    // alone. For example, after a successful refresh sets 1, a 401 on the repeated
                    // profile request logs out.
                    if (mRefreshState == -1)
                        refreshToken(ServiceLocator.get(OAuthInterface.class));
                    else if (mRefreshState == 1)
                        logoutUser();

                    // mShowResponseCallback.failure looks for this as the error's cause and then
                    // skips its own logout.
                    result = new UnauthorizedException();
                    break;
            }
        }

        return result;
    }

    /**
     *Events
     */

    @Override
    protected void onStart()
    {
        super.onStart();
        // Events are only delivered here between onStart and onStop or finish.
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Object event)
    {
        // Catch-all subscriber so EventBus can register this activity even when a subclass declares no handlers.
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PeerRemove peerRemove)
    {
        // Each started screen that receives this logs out.
        logoutUser();
    }

    @Override
    protected void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /*
     * Login process
     */

    private Callback<GetTokenResponse> refreshTokenCallback= new Callback<GetTokenResponse>() {
        @Override
        public void success(GetTokenResponse getTokenResponse, Response response) {
            try {
                // An exception here, such as from a missing User instance, is logged and the login
                // sequence does not run.
                User.getInstance().updateTokens(getTokenResponse.accessToken, getTokenResponse.refreshToken);
                startLoginProcess();
            } catch (Exception e) {
                Log.p(e);
            }
            // Set to 1 whether or not the login sequence started, so the next 401 logs out instead
            // of refreshing again.
            BaseActivity.this.mRefreshState = 1;
        }

        @Override
        public void failure(RetrofitError error) {
            BaseActivity.this.mRefreshState = 1;
            // A failed refresh ends the session.
            BaseActivity.this.logoutUser();
        }
    };

    private void refreshToken(OAuthInterface oauth)
    {
        // Marked in flight before the request; the request is only sent while a user is logged in
        // and stored.
        mRefreshState = 0;
        if (User.isLogged() && User.getInstance() != null)
            oauth.refreshToken(Config.CLIENT_ID, Config.CLIENT_SECRET, User.getInstance().getRefreshToken(), refreshTokenCallback);
    }

    public void startLoginProcess()
    {
        Log.p(this,"startLoginProcess");

        SocketManager.get().connect();

        // The profile result arrives in mShowResponseCallback, which continues with onAPILogin.
        ServiceLocator.get(ServiceInterface.class).show(mShowResponseCallback);
    }

    protected void onAPILogin()
    {
        Log.p(this,"onAPILogin");
        User user = User.getInstance();

        if (User.isLogged() && user != null)
            FlowManager.get().factory().registerFlow(user.getUserId(), user.getPeerId(), user.getSocketTokenRef(), this).onStart();
        else
            logoutUser();
    }

    @Override
    public void onPSSLogin()
    {
        // A completed register-flow login clears the refresh state, so a later 401 starts a new
        // refresh.
        mRefreshState = -1;
    }

    @Override
    public void onPeerExists(final RegisterFlow registerFlow)
    {
        try {
            // Not cancelable, so the user must pick either attaching through
            // registerFlow.attachPeer or logging out.
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_logged_in_title)
                    .content(getString(R.string.dialog_logged_in_content))
                    .cancelable(false)
                    .positiveText(getString(R.string.dialog_attach))
                    .negativeText(R.string.dialog_logout)
                    .callback(new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            registerFlow.attachPeer();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            logoutUser();
                        }
                    }).show();
        } catch (Exception e) {
            Log.p(e);
        }
    }

    @Override
    public void onPSSLoginFailed()
    {
        try {
            new MaterialDialog.Builder(this)
                    .content(R.string.dialog_login_failed_title)
                    .cancelable(false)
                    .positiveText(getString(R.string.dialog_ok))
                    .callback(new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                        }
                    }).show();
        } catch (Exception e) {
            Log.p(e);
        }
    }

    /*
     * Callbacks
     */

    private Callback<ShowResponse> mShowResponseCallback = new Callback<ShowResponse>() {
        @Override
        public void success(ShowResponse showResponse, Response response) {
            // Login cannot go on with a profile that lacks a valid peer id, or with no stored User
            // to update, so the user is logged out with a message.
            if (!Strings.isValid(showResponse.peerId) || User.getInstance() == null)
            {
                logoutUserToast(R.string.error_peer_id_null);
                return;
            }

            User.getInstance().updateUser(showResponse);
            // A successful profile load ends any refresh cycle before onAPILogin runs.
            mRefreshState = -1;
            onAPILogin();
        }

        @Override
        public void failure(RetrofitError error) {
            // An UnauthorizedException cause means handleError already dealt with the 401, so
            // nothing more happens here.
            if (!(error.getCause() instanceof UnauthorizedException))
                logoutUserToast(R.string.error_loading_profile);
        }
    };

    private void logoutUserToast(@StringRes int messageResource)
    {
        Toast.makeText(this, messageResource, Toast.LENGTH_SHORT).show();
        logoutUser();
    }

    public void logoutUser()
    {
        Log.p(this, "logoutUser");

        // The socket is dropped and local user files and data are cleared before LoginActivity
        // opens. finish then closes this screen so back does not return to it.
        SocketManager.get().disconnect();
        User.deleteApplicationDirectory();

        DataModel.reset(getContentResolver());
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /*
     * LifeCycle logs
     */

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.p(this, "onPause");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Log.p(this, "onResume");
        // The screen in front handles errors, also when it comes back after another one closed.
        ServiceLocator.get().setErrorHandler(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.p(this, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.p(this, "onNewIntent");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.p(this, "onRestart");
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        Log.p(this, "onTrimMemory, level: "+level);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Log.p(this, "onLowMemory");

    }

    @Override
    public void finish()
    {
        // Unregisters before finishing so no more events reach a closing screen; onStop
        // unregisters again later.
        EventBus.getDefault().unregister(this);

        super.finish();
        Log.p(this, "finish");
    }
}
