/*
 * Shows the last screen of registration. The fragment is built through newInstance, which stores a
 * username in its arguments; it inflates its own layout, hides the back button and sets the
 * toolbar title on every start, and closes itself when OK is tapped.
 */
package sk.nornero.callme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.ARegistrationFragment;

public class RegistrationSuccessfulFragment extends ARegistrationFragment {

    private static final String BUNDLE_USERNAME = "RegistrationSuccessfulFragment.BUNDLE_USERNAME";

    private String username;

    /**
     * The username goes into the arguments bundle rather than a constructor, so Android can
     * recreate the fragment with the same value.
     */
    public static RegistrationSuccessfulFragment newInstance(String username) {
        RegistrationSuccessfulFragment f = new RegistrationSuccessfulFragment();

        Bundle b = new Bundle();
        b.putString(BUNDLE_USERNAME, username);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        showBackButton(false);
        setToolbarTitle(R.string.registration_successful_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Covers a fragment created without newInstance, where getArguments is null; a missing key
        // also gives null.
        this.username = getArguments() != null ? getArguments().getString(BUNDLE_USERNAME, null) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_successful, container, false);
    }

    @OnClick(R.id.Fragment_RegistrationSuccessful_ok)
    public void onOkClicked() {
        finish();
    }
}
