/*
 * Web-content screen that only chooses its request: performRequest asks WebInterface for the
 * privacy policy and passes this fragment as the callback.
 */
package sk.nornero.callme.fragments;

import sk.nornero.callme.abs.fragments.AWebContentFragment;
import sk.nornero.callme.services.WebInterface;

/**
 * Shows the privacy policy page.
 */
public class PrivacyPolicyFragment extends AWebContentFragment {

    public static PrivacyPolicyFragment newInstance() {
        return new PrivacyPolicyFragment();
    }

    @Override
    protected void performRequest(WebInterface webInterface) {
        webInterface.getPrivacyPolicy(this);
    }
}
