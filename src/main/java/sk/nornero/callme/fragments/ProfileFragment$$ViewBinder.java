/*
 * Looks up each profile widget by its layout id inside the given source and stores it in the
 * matching field of a ProfileFragment, then sets those fields back to null on unbind. The Finder
 * searches the source view. findRequiredView reports a missing id, naming the quoted field in its
 * message. castView converts the found view to the field's declared type. bind must run before the
 * fragment reads any of these fields. unbind clears the same twelve fields, so the fragment keeps
 * no references to views once its layout goes away.
 */
package sk.nornero.callme.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

/**
 * The fields are written directly on the target, so they must stay non-private in ProfileFragment
 * for this class to compile.
 */
public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout lacking any one of these twelve ids fails the whole
   * bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.Fragment_Profile_statusMessage, "field 'mStatusMessage'");
    target.mStatusMessage = finder.castView(view, R.id.Fragment_Profile_statusMessage, "field 'mStatusMessage'");
    view = finder.findRequiredView(source, R.id.Fragment_Profile_registeredEmail, "field 'mRegisteredEmail'");
    target.mRegisteredEmail = finder.castView(view, R.id.Fragment_Profile_registeredEmail, "field 'mRegisteredEmail'");
    view = finder.findRequiredView(source, R.id.Fragment_Profile_alternativeEmail, "field 'mAltEmail'");
    target.mAltEmail = finder.castView(view, R.id.Fragment_Profile_alternativeEmail, "field 'mAltEmail'");
    view = finder.findRequiredView(source, R.id.Fragment_Profile_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.Fragment_Profile_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.Fragment_Profile_surname, "field 'mSurname'");
    target.mSurname = finder.castView(view, R.id.Fragment_Profile_surname, "field 'mSurname'");
    view = finder.findRequiredView(source, R.id.Fragment_Profile_middleName, "field 'mMiddleName'");
    target.mMiddleName = finder.castView(view, R.id.Fragment_Profile_middleName, "field 'mMiddleName'");
    view = finder.findRequiredView(source, R.id.Fragment_Profile_addressLine1, "field 'mAddressLine1'");
    target.mAddressLine1 = finder.castView(view, R.id.Fragment_Profile_addressLine1, "field 'mAddressLine1'");
    view = finder.findRequiredView(source, R.id.Fragment_Profile_addressLine2, "field 'mAddressLine2'");
    target.mAddressLine2 = finder.castView(view, R.id.Fragment_Profile_addressLine2, "field 'mAddressLine2'");
    view = finder.findRequiredView(source, R.id.Fragment_Profile_zip, "field 'mZip'");
    target.mZip = finder.castView(view, R.id.Fragment_Profile_zip, "field 'mZip'");
    view = finder.findRequiredView(source, R.id.Fragment_Profile_city, "field 'mCity'");
    target.mCity = finder.castView(view, R.id.Fragment_Profile_city, "field 'mCity'");
    view = finder.findRequiredView(source, R.id.Fragment_Profile_state, "field 'mState'");
    target.mState = finder.castView(view, R.id.Fragment_Profile_state, "field 'mState'");
    // The same castView call yields a Spinner here rather than an EditText, because its result
    // type follows the field it is assigned to.
    view = finder.findRequiredView(source, R.id.Fragment_Profile_country, "field 'mCountrySpinner'");
    target.mCountrySpinner = finder.castView(view, R.id.Fragment_Profile_country, "field 'mCountrySpinner'");
  }

  /**
   * Clearing order does not matter; every field bound above is reset, and nothing here touches the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.mStatusMessage = null;
    target.mRegisteredEmail = null;
    target.mAltEmail = null;
    target.mName = null;
    target.mSurname = null;
    target.mMiddleName = null;
    target.mAddressLine1 = null;
    target.mAddressLine2 = null;
    target.mZip = null;
    target.mCity = null;
    target.mState = null;
    target.mCountrySpinner = null;
  }
}
