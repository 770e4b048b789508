/*
 * Base for registration screens built on ToolbarFragment. It binds its views with ButterKnife and,
 * when the privacy-policy or terms-of-use view is tapped, opens the terms-and-policy activity with
 * a type constant that selects which document to show.
 */
package sk.nornero.callme.abs.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import sk.nornero.callme.R;
import sk.nornero.callme.activities.TermsPolicyActivity;
import sk.nornero.callme.services.io.DefaultResponse;

public abstract class ARegistrationFragment<T extends DefaultResponse> extends ToolbarFragment<T> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Nullable @OnClick(R.id.privacy_policy)
    public void onPrivacyPolicyClicked() {
        startActivity(TermsPolicyActivity.getIntent(getActivity(), TermsPolicyActivity.TYPE_FRAGMENT_PRIVACY_POLICY));
    }

    @Nullable @OnClick(R.id.terms_of_use)
    public void onTermsOfUseClicked() {
        startActivity(TermsPolicyActivity.getIntent(getActivity(), TermsPolicyActivity.TYPE_FRAGMENT_TERMS_OF_USE));
    }
}
