/*
 * Base for the app's fragments. It delegates fragment transactions and dialogs to the hosting
 * BaseActivity, acts as the Retrofit callback for responses of type T, and subscribes to the
 * default EventBus while started. onViewCreated calls performRequest with the ServiceInterface
 * from ServiceLocator only when User.isLogged() reports a session. Subclasses override
 * performRequest, success and failure to issue calls and handle their results. It also offers
 * toast helpers and a progress dialog that can be shown and later dismissed.
 */
package sk.nornero.callme.abs.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import sk.nornero.callme.abs.activities.BaseActivity;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.ServiceLocator;
import sk.nornero.callme.services.exceptions.UnauthorizedException;
import sk.nornero.callme.services.io.DefaultResponse;
import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.utils.Log;

public abstract class BaseFragment<T extends DefaultResponse> extends Fragment implements Callback<T> {

    protected BaseActivity getBaseActivity() {
        // The cast fails if the host is not a BaseActivity, and getActivity returns null when the
        // fragment is not attached. The helpers below therefore require the fragment to be
        // attached to a BaseActivity.
        return (BaseActivity) getActivity();
    }

    //#############################################################################
    //region Fragment Operations
    protected void showFragment(Fragment fragment, int container, boolean back) {
        getBaseActivity().showFragment(fragment, container, back);
    }

    protected void showFragment(Fragment fragment, boolean back) {
        // Targets the activity's root content container.
        showFragment(fragment, android.R.id.content, back);
    }

    protected void showFragment(Fragment fragment) {
        getBaseActivity().showFragment(fragment);
    }

    protected void addFragment(Fragment fragment, int container, boolean back) {
        getBaseActivity().addFragment(fragment, container, back);
    }

    protected void addFragment(Fragment fragment, boolean back) {
        addFragment(fragment, android.R.id.content, back);
    }

    protected void removeFragment(Fragment fragment) {
        getBaseActivity().removeFragment(fragment);
    }

    protected void hideFragment(Fragment fragment) {
        getBaseActivity().hideFragment(fragment);
    }

    protected void showDialog(DialogFragment dialog) {
        getBaseActivity().showDialog(dialog);
    }

    //endregion Fragment Operations
    //#############################################################################

    protected ServiceInterface getServiceInterface() {
        return ServiceLocator.get(ServiceInterface.class);
    }

    protected void toast(int resource) {
        try {
            // getString throws when the fragment is detached; the exception is swallowed, so a
            // late toast is silently dropped.
            toast(getString(resource));
        } catch (Exception e) {

        }
    }

    protected void toast(String message) {
        try {
            // Shows a short toast; any failure is logged rather than thrown.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.p(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requests are issued only for a logged-in user; otherwise nothing is loaded here.
        if (User.isLogged()) {
            performRequest(getServiceInterface());
        }
    }

    protected void performRequest(ServiceInterface serviceInterface) {
    }

    //#############################################################################
    //region retrofit callback implementation
    @Override
    public void success(T t, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {
        Throwable ex = error.getCause();
        if(ex != null) {
            if(ex instanceof UnauthorizedException) {
            }
        }
    }

    //endregion retrofit callback implementation
    //#############################################################################

    //#############################################################################
    //region fragment lifecycle
    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop pairs each registration with one
        // removal, so events are delivered only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus requires a registered subscriber to have at least one onEvent method. This
     * catch-all runs on the main thread, meets that requirement, and can be overridden by
     * subclasses.
     */
    public void onEventMainThread(Object o) {}

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    //endregion fragment lifecycle
    //#############################################################################

    //#############################################################################
    //region Fragment operations
    protected void finish() {
        Activity act = getActivity();
        // Does nothing when the fragment is already detached.
        if (act != null) {
            act.finish();
        }
    }


    private MaterialDialog materialDialog;

    protected void showMaterialProgressDialog(String title, String loadingText) {
        // Shows an indeterminate spinner. show() returns the dialog, which is kept so
        // dismissMaterialDialog can close it; only the most recent dialog is remembered.
        materialDialog = new MaterialDialog.Builder(getActivity()).title(title)
                .content(loadingText)
                .progress(true, 0)
                .show();
    }

    protected void showMaterialProgressDialog(int title, int loadingText) {
        showMaterialProgressDialog(getString(title), getString(loadingText));
    }

    public void dismissMaterialDialog() {
        // Does nothing when no dialog was ever shown; the reference is kept after dismissing.
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
    }
    //endregion Fragment operations
    //#############################################################################
}
