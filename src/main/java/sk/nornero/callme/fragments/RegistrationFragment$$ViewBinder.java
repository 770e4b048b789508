/*
 * Extends the base registration binder. bind first lets the parent bind its own views, then looks
 * up the four registration text fields and wires the register button's clicks to onRegisterClicked
 * through a debouncing listener. unbind lets the parent clear its fields, then sets these four to
 * null. Each lookup is required, so a layout lacking any of these ids fails the bind.
 */
package sk.nornero.callme.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.ARegistrationFragment$$ViewBinder;

public class RegistrationFragment$$ViewBinder<T extends RegistrationFragment> extends ARegistrationFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent's views are bound first, so the base class's fields are already set when this
    // subclass's fields are assigned.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.Fragment_Registration_email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.Fragment_Registration_email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.Fragment_Registration_username, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.Fragment_Registration_username, "field 'mUsername'");
    view = finder.findRequiredView(source, R.id.Fragment_Registration_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.Fragment_Registration_password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.Fragment_Registration_confirmPassword, "field 'mConfirmPassword'");
    target.mConfirmPassword = finder.castView(view, R.id.Fragment_Registration_confirmPassword, "field 'mConfirmPassword'");
    // The button is not kept in a field; only its listener is attached, and the quoted method name
    // is used in the error message if the id is missing.
    view = finder.findRequiredView(source, R.id.Fragment_Registration_registerButton, "method 'onRegisterClicked'");
    // DebouncingOnClickListener drops extra taps arriving before the first click has been handled,
    // so one quick double tap starts only one registration.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRegisterClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mEmail = null;
    target.mUsername = null;
    target.mPassword = null;
    target.mConfirmPassword = null;
  }
}
