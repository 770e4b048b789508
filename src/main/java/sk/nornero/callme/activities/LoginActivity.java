/*
 * LoginActivity hosts the login fragment. On each login callback it first closes the fragment's
 * dialog, then defers to the base class, and on success it moves to the main screen.
 */
package sk.nornero.callme.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import sk.nornero.callme.abs.activities.BaseActivity;
import sk.nornero.callme.flows.impl.RegisterFlow;
import sk.nornero.callme.fragments.LoginFragment;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(LoginFragment.newInstance(), false);
    }

    @Override
    public void onPSSLogin() {
        // The dialog is closed only when the visible fragment is a LoginFragment.
        dismissMaterialDialog();
        super.onPSSLogin();

        startActivity(MainActivity.getIntent(this));
        // Finishing removes login from the back stack, so back from the main screen does not
        // return here.
        finish();
    }

    @Override
    public void onPSSLoginFailed() {
        dismissMaterialDialog();
        super.onPSSLoginFailed();
    }

    @Override
    public void onPeerExists(RegisterFlow registerFlow) {
        dismissMaterialDialog();
        super.onPeerExists(registerFlow);
    }

    private void dismissMaterialDialog() {
        Fragment f = getVisibleFragment();
        if (f instanceof LoginFragment) {
            ((LoginFragment)f).dismissMaterialDialog();
        }
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

}
