/*
 * RegistrationActivity is a toolbar screen with a back arrow that holds only the registration
 * fragment.
 */
package sk.nornero.callme.activities;

import android.os.Bundle;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.activities.ToolbarActivity;
import sk.nornero.callme.fragments.RegistrationFragment;

public class RegistrationActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackButton(true);
        showFragment(RegistrationFragment.newInstance(), R.id.container, false);
    }

}
