/*
 * TermsPolicyActivity shows either the privacy policy or the terms of use. The caller chooses
 * which by passing one of the two type strings to getIntent.
 */
package sk.nornero.callme.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.activities.ToolbarActivity;
import sk.nornero.callme.fragments.PrivacyPolicyFragment;
import sk.nornero.callme.fragments.TermsOfUseFragment;

public class TermsPolicyActivity extends ToolbarActivity {

    /**
     * Callers must pass one of these two values to getIntent to pick the fragment.
     */
    public static final String  TYPE_FRAGMENT_PRIVACY_POLICY = "TYPE.Fragment.PrivacyPolicy";
    public static final String  TYPE_FRAGMENT_TERMS_OF_USE = "TYPE.Fragment.TermsOfUse";

    private static final String BUNDLE_ACTIVITY_TYPE = "BUNDLE.ActivityType";

    public static Intent getIntent(Context context, String fragmentType) {
        Intent i = new Intent(context, TermsPolicyActivity.class);
        i.putExtra(TermsPolicyActivity.BUNDLE_ACTIVITY_TYPE, fragmentType);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackButton(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Matching ignores case. A missing bundle, or any value other than the two type
            // strings, leaves the container empty.
            String fragmentType = bundle.getString(BUNDLE_ACTIVITY_TYPE);

            //noinspection ConstantConditions
            if (TYPE_FRAGMENT_PRIVACY_POLICY.equalsIgnoreCase(fragmentType)) {
                showFragment(PrivacyPolicyFragment.newInstance(), R.id.container, false);
            } else if (TYPE_FRAGMENT_TERMS_OF_USE.equalsIgnoreCase(fragmentType)) {
                showFragment(TermsOfUseFragment.newInstance(), R.id.container, false);
            }
        }
    }

}
