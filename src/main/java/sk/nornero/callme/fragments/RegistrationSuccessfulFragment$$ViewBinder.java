/*
 * Binds the OK button of a RegistrationSuccessfulFragment after the parent binder has run, and
 * sends its clicks to the fragment's onOkClicked method.
 */
package sk.nornero.callme.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.ARegistrationFragment$$ViewBinder;

public class RegistrationSuccessfulFragment$$ViewBinder<T extends RegistrationSuccessfulFragment> extends ARegistrationFragment$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails with an error naming "method 'onOkClicked'" if the layout lacks
        // this id, instead of returning null.
        view = finder.findRequiredView(source, R.id.Fragment_RegistrationSuccessful_ok, "method 'onOkClicked'");
        // The debouncing listener drops repeat clicks that arrive before the first is handled, so
        // a quick double tap does not call finish twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onOkClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
    }
}
