/*
 * SplashActivity routes at startup. Without a logged-in user it opens login; otherwise it starts
 * the login process and opens the main screen when onPSSLogin arrives.
 */
package sk.nornero.callme.activities;

import android.os.Bundle;

import sk.nornero.callme.abs.activities.BaseActivity;
import sk.nornero.callme.services.models.rest.User;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!User.isLogged()) {
            startActivity(LoginActivity.getIntent(this));
            finish();
        } else {
            startLoginProcess();
        }
    }

    @Override
    public void onPSSLogin() {
        super.onPSSLogin();

        startActivity(MainActivity.getIntent(this));
        finish();
    }

    @Override
    public void finish() {
        // Applies a fade to each finish of this screen, on both the login and the main route.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.finish();
    }

}
