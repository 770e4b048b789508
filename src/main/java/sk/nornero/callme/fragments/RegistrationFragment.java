/*
 * Collects an email, a username and a password entered twice, checks them, and registers the
 * account through CoreInterface. A CSRF token and the session cookie it belongs to are requested
 * asynchronously when the view is created; success stores both. Registerer fetches them
 * synchronously itself if the token is still missing, then runs the blocking register call off the
 * main thread. On completion it shows a success screen, or an error list plus a fresh token
 * request, or a connection error.
 */
package sk.nornero.callme.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.InputStreamReader;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.ARegistrationFragment;
import sk.nornero.callme.fragments.dialogs.ErrorListDialog;
import sk.nornero.callme.services.CoreInterface;
import sk.nornero.callme.services.ServiceLocator;
import sk.nornero.callme.services.io.GetCsrfTokenResponse;
import sk.nornero.callme.services.io.StatusResponse;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;

/**
 * GetCsrfTokenResponse is the reply type of the asynchronous token request, handled by success and
 * failure below.
 */
public class RegistrationFragment extends ARegistrationFragment<GetCsrfTokenResponse> {

    private CoreInterface mCoreInterface;

    @Bind(R.id.Fragment_Registration_email)
    EditText mEmail;

    @Bind(R.id.Fragment_Registration_username)
    EditText mUsername;

    @Bind(R.id.Fragment_Registration_password)
    EditText mPassword;

    @Bind(R.id.Fragment_Registration_confirmPassword)
    EditText mConfirmPassword;

    /**
     * Null until a token reply holds a valid token; Registerer checks it to decide whether to
     * fetch one first.
     */
    private String csrfToken = null;

    /**
     * The raw Set-Cookie header value sent with the token; it is passed unchanged to register.
     */
    private String phpSesIdCookie = null;

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The token request starts before the layout is inflated, and its reply is delivered to
        // this fragment's success or failure.
        mCoreInterface = ServiceLocator.get(CoreInterface.class);
        mCoreInterface.getCsrfToken(this);
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }


    @OnClick(R.id.Fragment_Registration_registerButton)
    public void onRegisterClicked() {
        // Stops at the first field that fails, so the password comparison runs only when all four
        // fields pass.
        if (!checkInputs(mEmail, mUsername, mPassword, mConfirmPassword)) return;

        boolean valid = true;
        if (!Strings.matches(mPassword, mConfirmPassword)) {
            mPassword.setError(getString(R.string.error_passwords_do_not_match));
            mPassword.requestFocus();
            valid = false;
        }

        if (valid) {
            // The argument order (email, username, password, confirmation) must match the params
            // indices that doInBackground passes to register.
            new Registerer().execute(mEmail.getText().toString(),
                    mUsername.getText().toString(),
                    mPassword.getText().toString(),
                    mConfirmPassword.getText().toString());
        }


    }

    /**
     * Returns false at the first field that fails Strings.isValid, so later fields are not
     * checked; with no fields passed it returns true.
     */
    private boolean checkInputs(EditText... ets) {
        for (EditText et : ets) {
            if (!Strings.isValid(et, getString(R.string.error_empty_field))) return false;
        }

        return true;
    }

    @Override
    public void success(GetCsrfTokenResponse getCsrfTokenResponse, Response response) {
        // A missing or invalid token leaves any earlier token in place.
        if (getCsrfTokenResponse != null && Strings.isValid(getCsrfTokenResponse.getToken())) {
            csrfToken = getCsrfTokenResponse.getToken();
        }

        // Header names are compared case-insensitively. If several Set-Cookie headers start with
        // "PHP", the last one is kept.
        for (Header header : response.getHeaders()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                if (header.getValue().startsWith("PHP")) {
                    phpSesIdCookie = header.getValue();
                }
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // The token stays null after a failure, so Registerer will try to fetch it synchronously
        // before registering.
        toast(R.string.error_csrf_token);
    }


    private class Registerer extends AsyncTask<String, Void, StatusResponse> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is up before the
            // request starts.
            showMaterialProgressDialog(R.string.register, R.string.dialog_please_wait);
        }

        /**
         * Runs off the main thread because getCsrfToken() and register here are blocking calls.
         * Any exception yields null, shown as a connection problem.
         */
        @Override
        protected StatusResponse doInBackground(String... params) {
            StatusResponse statusResponse = null;

            try {
                if (csrfToken == null) {
                    //we must get token, and the session cookie that it belongs to
                    Response response = mCoreInterface.getCsrfToken();
                    // The response is parsed as UTF-8 JSON and passed through success, so the
                    // token and cookie are stored exactly as they are for the asynchronous reply.
                    success(Strings.GSON.fromJson(new InputStreamReader(response.getBody().in(), "UTF-8"),
                            GetCsrfTokenResponse.class), response);
                }

                // Argument order: cookie, email, username, password, confirmation, token.
                statusResponse = mCoreInterface.register(
                        phpSesIdCookie,
                        params[0],
                        params[1],
                        params[2],
                        params[3],
                        csrfToken
                );

            } catch (Exception e) {
                Log.p(e);
            }

            return statusResponse;
        }

        @Override
        protected void onPostExecute(StatusResponse statusResponse) {
            dismissMaterialDialog();

            if (statusResponse != null) {
                if (statusResponse.isOK()) {
                    // The username is read again from the field on the main thread and handed to
                    // the success screen.
                    showFragment(RegistrationSuccessfulFragment.newInstance(mUsername.getText().toString()), R.id.container, false);
                } else {
                    // Requests a new token and cookie, which success stores for the next attempt.
                    mCoreInterface.getCsrfToken(RegistrationFragment.this);
                    showDialog(ErrorListDialog.newInstance(statusResponse.errors));
                }
            } else {
                // A null result means doInBackground caught an exception, so every such error is
                // shown as a connection problem.
                toast(R.string.error_connection_problem);
            }
        }
    }
}
