/*
 * Signs a user in. The inputs are checked locally, then an OAuth token request is sent with the
 * client credentials and this fragment as the callback. On success the user is stored with both
 * tokens and the activity starts its login process. On failure a message is shown and the button
 * and dialog are reset. The fragment also opens the password reset page and the registration
 * screen.
 */
package sk.nornero.callme.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.net.UnknownHostException;

import retrofit.RetrofitError;
import retrofit.client.Response;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.ARegistrationFragment;
import sk.nornero.callme.activities.RegistrationActivity;
import sk.nornero.callme.services.OAuthInterface;
import sk.nornero.callme.services.ServiceLocator;
import sk.nornero.callme.services.exceptions.InvalidCredentialsException;
import sk.nornero.callme.services.io.GetTokenResponse;
import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.utils.Config;
import sk.nornero.callme.utils.Intents;
import sk.nornero.callme.utils.Strings;

public class LoginFragment extends ARegistrationFragment<GetTokenResponse> {
    /**
     * Optional argument key; when present, its value pre-fills the username field.
     */
    private static final String BUNDLE_USERNAME = "LoginFragment.BUNDLE_USERNAME";

    @Bind(R.id.Fragment_Login_username) EditText mUsername;
    @Bind(R.id.Fragment_Login_password) EditText mPassword;
    @Bind(R.id.sign_in_button)          Button   mSignInButton;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // newInstance sets no arguments, so getArguments can be null; both checks are needed
        // before the key is read.
        if (null != getArguments() && getArguments().containsKey(BUNDLE_USERNAME)) {
            mUsername.setText(getArguments().getString(BUNDLE_USERNAME));
        }
    }

    @OnClick(R.id.Fragment_Login_forgot_password)
    public void onForgotPasswordClicked() {
        startActivity(Intents.getWebIntent(Config.server("https://app.example/resetting/request")));
    }

    @OnClick(R.id.sign_in_button)
    public void onSignInClicked() {
        // The checks short-circuit: the password is checked only after the username passes, so at
        // most one field shows an error at a time.
        if (isCorrect(mUsername, R.string.error_invalid_username) &&
                isCorrect(mPassword, R.string.error_invalid_password)) {
            // The button stays disabled until failure or dismissMaterialDialog enables it again,
            // which blocks a second request while one is pending.
            mSignInButton.setEnabled(false);
            showMaterialProgressDialog(R.string.dialog_login_title, R.string.dialog_please_wait);
            // Whitespace is removed from the username only; the password is sent as typed.
            login(Strings.removeWhitespaces(mUsername.getText().toString()), mPassword.getText().toString());
        }
    }

    @OnClick(R.id.register_button)
    public void onRegisterClicked() {
        startActivity(new Intent(getActivity(), RegistrationActivity.class));
    }

    private boolean isCorrect(EditText editText, int errorStringRes) {
        boolean valid = true;

        // An invalid value is cleared, and the field gets the error and the focus; a valid value
        // is left as it is.
        if (!Strings.isValid(editText.getText().toString())) {
            editText.setText("");
            editText.setError(getString(errorStringRes));
            editText.requestFocus();
            valid = false;
        }
        return valid;
    }

    private void login(String username, String password) {
        ServiceLocator.get(OAuthInterface.class)
                .getToken(Config.CLIENT_ID, Config.CLIENT_SECRET, username, password, this);
    }

    @Override
    public void success(GetTokenResponse getTokenResponse, Response response) {
        // The user is stored before startLoginProcess runs, with the username as it was sent.
        User.createNewUser(Strings.removeWhitespaces(mUsername.getText().toString()), mPassword.getText().toString(),
                getTokenResponse.accessToken, getTokenResponse.refreshToken);
        getBaseActivity().startLoginProcess();
    }

    @Override
    public void failure(RetrofitError error) {
        // The cause decides the message: invalid credentials and an unknown host each get their
        // own toast, and anything else goes to the base class.
        if (error.getCause() instanceof InvalidCredentialsException) {
            toast(R.string.error_invalid_credentials);
        } else if (error.getCause() instanceof UnknownHostException) {
            toast(R.string.error_connection_problem);
        }else {
            super.failure(error);
        }

        // The null check covers a callback that arrives after the view bindings are gone.
        if (null != mSignInButton) mSignInButton.setEnabled(true);
        dismissMaterialDialog();
    }

    @Override
    public void dismissMaterialDialog() {
        super.dismissMaterialDialog();
        // Any dismissal of the dialog enables sign-in again, so the button cannot stay locked once
        // the progress dialog is gone.
        if (mSignInButton != null) mSignInButton.setEnabled(true);
    }
}
