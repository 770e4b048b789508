/*
 * Binds the login screen's username, password and sign-in views into the fragment, after the
 * parent binder has bound the registration base views. Taps on sign-in, forgot-password and
 * register are routed to their handlers. Forgot-password and register get click listeners only, so
 * unbind clears just the three stored fields.
 */
package sk.nornero.callme.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.ARegistrationFragment$$ViewBinder;

public class LoginFragment$$ViewBinder<T extends LoginFragment> extends ARegistrationFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.Fragment_Login_username, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.Fragment_Login_username, "field 'mUsername'");
    view = finder.findRequiredView(source, R.id.Fragment_Login_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.Fragment_Login_password, "field 'mPassword'");
    // The sign-in view is both stored and clickable: castView fills the field, and the listener is
    // set on the same view.
    view = finder.findRequiredView(source, R.id.sign_in_button, "field 'mSignInButton' and method 'onSignInClicked'");
    target.mSignInButton = finder.castView(view, R.id.sign_in_button, "field 'mSignInButton'");
    // DebouncingOnClickListener ignores taps that come in quick succession, which limits repeated
    // sign-in calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSignInClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.Fragment_Login_forgot_password, "method 'onForgotPasswordClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onForgotPasswordClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.register_button, "method 'onRegisterClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onRegisterClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mUsername = null;
    target.mPassword = null;
    target.mSignInButton = null;
  }
}
