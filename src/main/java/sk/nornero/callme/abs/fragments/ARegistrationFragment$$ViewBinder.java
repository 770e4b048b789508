/*
 * Implements ButterKnife's ViewBinder for ARegistrationFragment. It wires the privacy-policy and
 * terms-of-use views to the fragment's click handlers when the layout has them. Both lookups are
 * optional, so layouts without either view bind without error. DebouncingOnClickListener drops
 * repeated taps made in quick succession, so a burst of taps starts only one activity.
 */
package sk.nornero.callme.abs.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import sk.nornero.callme.R;

public class ARegistrationFragment$$ViewBinder<T extends ARegistrationFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.privacy_policy, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onPrivacyPolicyClicked();
                }
            });
        }
        view = finder.findOptionalView(source, R.id.terms_of_use, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onTermsOfUseClicked();
                }
            });
        }
    }

    /**
     * Nothing to clear here: bind assigns no fields and only sets listeners.
     */
    @Override
    public void unbind(T target) {
    }
}
