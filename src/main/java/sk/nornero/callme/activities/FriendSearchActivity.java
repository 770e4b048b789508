/*
 * FriendSearchActivity is a back-enabled screen that holds only the friend search fragment in the
 * standard container.
 */
package sk.nornero.callme.activities;

import android.os.Bundle;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.activities.CredentialActivity;
import sk.nornero.callme.fragments.FriendSearchFragment;

public class FriendSearchActivity extends CredentialActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackButton(true);
        showFragment(FriendSearchFragment.newInstance(), R.id.container, false);
    }

}
