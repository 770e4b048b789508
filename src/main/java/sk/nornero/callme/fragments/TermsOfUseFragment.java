/*
 * Web-content screen that only chooses its request: performRequest asks WebInterface for the terms
 * of use and passes this fragment as the callback.
 */
package sk.nornero.callme.fragments;

import sk.nornero.callme.abs.fragments.AWebContentFragment;
import sk.nornero.callme.services.WebInterface;

/**
 * Shows the terms of use page.
 */
public class TermsOfUseFragment extends AWebContentFragment {

    public static TermsOfUseFragment newInstance() {
        return new TermsOfUseFragment();
    }

    @Override
    protected void performRequest(WebInterface webInterface) {
        webInterface.getTermsOfUse(this);
    }
}
