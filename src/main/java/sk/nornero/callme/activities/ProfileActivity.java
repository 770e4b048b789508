/*
 * ProfileActivity shows the profile fragment under a collapsing header and exposes the header
 * avatar view to it. Back goes to the fragment first and falls back to the default behaviour.
 */
package sk.nornero.callme.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.ImageView;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.activities.CollapsingActivity;
import sk.nornero.callme.fragments.ProfileFragment;

public class ProfileActivity extends CollapsingActivity {

    ImageView mAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackButton(true);
        // Looked up once after layout setup; getAvatar hands this view to the fragment.
        mAvatar = (ImageView)findViewById(R.id.Activity_Profile_avatar);
        showFragment(ProfileFragment.newInstance(), R.id.container, false);
    }

    public ImageView getAvatar() {
        return mAvatar;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getVisibleFragment();

        if (null != fragment && fragment instanceof ProfileFragment) {
            // A true return means the fragment consumed back, and the activity stays open.
            if (((ProfileFragment)fragment).onBackPressed()) {
                // do whatever's needed, this back was captured.
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

}
