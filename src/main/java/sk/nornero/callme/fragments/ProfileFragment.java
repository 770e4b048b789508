/*
 * Shows and edits the signed-in user's profile as text fields plus a country spinner, filled from
 * the User singleton, with one action-bar item that switches between viewing and editing. On load,
 * performRequest sends a show request, answered by this fragment's success/failure, and a settings
 * request, answered by settingsResponseCallback. Each reply merges into User.getInstance() and
 * rebinds the fields; only the show reply builds the spinner. Saving sends an UpdateProfileRequest
 * and, separately, starts a status-message flow whose delegate callbacks rebind again.
 * isInEditMode, the menu item's look and the fields' enabled state are kept in step by
 * onOptionsItemSelected, the successful-save path and onBackPressed.
 */
package sk.nornero.callme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.CollapsingFragment;
import sk.nornero.callme.adapters.CountriesAdapter;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.flows.impl.UpdatePeerStatusMessageFlow;
import sk.nornero.callme.fragments.dialogs.ErrorListDialog;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.io.GetSettingsResponse;
import sk.nornero.callme.services.io.ShowResponse;
import sk.nornero.callme.services.io.StatusResponse;
import sk.nornero.callme.services.io.UpdateProfileRequest;
import sk.nornero.callme.services.io.UpdateStatusRequest;
import sk.nornero.callme.services.models.rest.Country;
import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.utils.CountryHelper;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;
import sk.nornero.callme.views.Views;
import sk.nornero.callme.views.transformations.CircleTransformation;

/**
 * ShowResponse is the reply type the base class's callback hands to success below; the Delegate
 * interface receives the result of the status-message flow.
 */
public class ProfileFragment extends CollapsingFragment<ShowResponse> implements UpdatePeerStatusMessageFlow.Delegate {

    @Bind(R.id.Fragment_Profile_statusMessage)
    EditText mStatusMessage;
    @Bind(R.id.Fragment_Profile_registeredEmail)
    EditText mRegisteredEmail;
    @Bind(R.id.Fragment_Profile_alternativeEmail)
    EditText mAltEmail;
    @Bind(R.id.Fragment_Profile_name)
    EditText mName;
    @Bind(R.id.Fragment_Profile_surname)
    EditText mSurname;
    @Bind(R.id.Fragment_Profile_middleName)
    EditText mMiddleName;
    @Bind(R.id.Fragment_Profile_addressLine1)
    EditText mAddressLine1;
    @Bind(R.id.Fragment_Profile_addressLine2)
    EditText mAddressLine2;
    @Bind(R.id.Fragment_Profile_zip)
    EditText mZip;
    @Bind(R.id.Fragment_Profile_city)
    EditText mCity;
    @Bind(R.id.Fragment_Profile_state)
    EditText mState;


    @Bind(R.id.Fragment_Profile_country)
    Spinner mCountrySpinner;

    /**
     * Set in onCreateOptionsMenu and read by toggleMenu to find the edit item.
     */
    private Menu mMenu;

    /**
     * Maps a country value, as returned by user.getCountry(), to its spinner position. Only
     * CountryHelper.getCountryList receives this map, so its entries come from there.
     */
    private Map<String, Integer> countriesHashMap = new HashMap<>();

    /**
     * Becomes true when editing starts and false only after a successful save or a back press; a
     * rejected or failed save leaves it true.
     */
    private boolean isInEditMode = false;

    /**
     * Country code treated as "no country": setCountryToSpinner falls back to it, and saveSettings
     * sends null when it is selected.
     */
    private static final String DUMMY_COUNTRY = "0";

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu would not be called and the edit item would not exist.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The spinner starts disabled and is enabled only together with the text fields when edit
        // mode begins.
        mCountrySpinner.setEnabled(false);
        // Shows the cached User values at once, before either network reply arrives.
        bindData(User.getInstance());
    }

    private void initSpinnerWithCountries(User user) {
        CountriesAdapter spinnerCountriesAdapter =
                new CountriesAdapter(getActivity(), CountryHelper.getCountryList(user, countriesHashMap, getString(R.string.hint_country)));
        mCountrySpinner.setAdapter(spinnerCountriesAdapter);
        setCountryToSpinner(User.getInstance());
    }

    //Retrofit callback
    private Callback<GetSettingsResponse> settingsResponseCallback = new Callback<GetSettingsResponse>() {
        @Override
        public void success(GetSettingsResponse settingsResponse, Response response) {
            // A null User is not updated; bindData(null) then throws inside its own try and is
            // only logged.
            if (User.getInstance() != null) {
                User.getInstance().updateUser(settingsResponse);
            }

            bindData(User.getInstance());
        }

        @Override
        public void failure(RetrofitError error) {
            toast(R.string.error_loading_settings_failed);
        }
    };


    //Retrofit call
    @Override
    protected void performRequest(ServiceInterface serviceInterface) {
        super.performRequest(serviceInterface);

        // The two requests are independent and may complete in either order. Both rebind from the
        // same singleton, so the later reply's merged data is what stays on screen.
        serviceInterface.show(this);
        serviceInterface.getSettings(settingsResponseCallback);
    }

    //Retrofit response
    @Override
    public void success(ShowResponse showResponse, Response response) {
        super.success(showResponse, response);
        if (User.getInstance() != null) {
            User.getInstance().updateUser(showResponse);
        }

        bindData(User.getInstance());
        // The spinner gets its adapter only here, after the show reply, and the user's country is
        // then selected.
        initSpinnerWithCountries(User.getInstance());
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        toast(R.string.error_loading_settings_failed);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so toggleMenu can later change the edit item's icon and title.
        mMenu = menu;
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == R.id.action_edit) {
            // The same item saves while editing and starts editing otherwise. On the save path the
            // progress dialog is dismissed in the setSettings callbacks, and the mode switches
            // back only on an OK reply.
            if (isInEditMode) {
                showMaterialProgressDialog(R.string.dialog_saving_data_title, R.string.dialog_please_wait);
                //save data
                saveSettings();
            } else {
                //enter edit mode
                Views.setEnabled(true, mStatusMessage, mName, mMiddleName, mSurname,
                        mAltEmail, mAddressLine1, mAddressLine2, mZip, mCity, mState, mCountrySpinner);
                mStatusMessage.requestFocus();
                // Called while isInEditMode is still false, so toggleMenu switches the item to its
                // save look before the flag flips.
                toggleMenu();
                isInEditMode = true;
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Picks the look opposite to the current isInEditMode, so callers must call it before changing
     * the flag. With true it restores the edit icon and title; with false it removes the icon and
     * shows the save title.
     */
    public void toggleMenu() {
        MenuItem menuItem = mMenu.findItem(R.id.action_edit);

        if (isInEditMode) {
            menuItem.setIcon(R.drawable.ic_edit);
            menuItem.setTitle(R.string.action_edit);
        } else {
            menuItem.setIcon(null);
            menuItem.setTitle(R.string.action_save);
        }
    }

    private void saveSettings() {
        // Assumes the adapter holds Country items. Without a selection, as when the show request
        // failed and the spinner has no countries, no country is sent.
        final Country country = (Country) mCountrySpinner.getSelectedItem();
        // A selected country whose isoCode is "0" is sent as null, the same as having no
        // selection.
        final UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest(
                mName.getText().toString(),
                mMiddleName.getText().toString(),
                mSurname.getText().toString(),
                mAltEmail.getText().toString(),
                mAddressLine1.getText().toString(),
                mAddressLine2.getText().toString(),
                mZip.getText().toString(),
                mCity.getText().toString(),
                mState.getText().toString(),
                country != null && !country.isoCode.equals(DUMMY_COUNTRY) ? country.isoCode : null
        );

        // Runs asynchronously; the callback below reverses edit mode only when the server reports
        // OK.
        getServiceInterface().setSettings(updateProfileRequest, new Callback<StatusResponse>() {
            @Override
            public void success(StatusResponse statusResponse, Response response) {
                dismissMaterialDialog();

                if (statusResponse.isOK()) {
                    toast(R.string.profile_change_successful);

                    if (User.getInstance() != null) {
                        // The cache takes the values just sent instead of fetching the profile
                        // again.
                        User.getInstance().updateUser(updateProfileRequest);
                    }
                    bindData(User.getInstance());
                    Views.clearFocus(mStatusMessage, mName, mMiddleName, mSurname,
                            mAltEmail, mAddressLine1, mAddressLine2, mZip, mCity, mState, mCountrySpinner);

                    Views.setEnabled(false, mStatusMessage, mName, mMiddleName, mSurname,
                            mAltEmail, mAddressLine1, mAddressLine2, mZip, mCity, mState, mCountrySpinner);
                    // isInEditMode is still true here, so the item returns to its edit icon and
                    // title.
                    toggleMenu();
                    isInEditMode = false;
                } else {
                    // A not-OK reply keeps edit mode on with the user's text in place; without an
                    // error list nothing is shown beyond the dismissed dialog.
                    if (statusResponse.errors != null && statusResponse.errors.length > 0) {
                        showDialog(ErrorListDialog.newInstance(statusResponse.errors));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissMaterialDialog();

                // Only an UnknownHostException cause is reported as a connection problem; any
                // other failure gets the generic profile error.
                if (error.getCause() instanceof UnknownHostException) {
                    toast(R.string.error_connection_problem);
                } else {
                    toast(R.string.error_profile);
                }
            }
        });

        // The status message is sent in parallel and does not wait for setSettings, so one can
        // succeed while the other fails. Either delegate callback rebinds every text field from
        // User, which replaces any edits still on screen.
        FlowManager.get().factory()
                .updatePeerStatusMessageFlow(new UpdateStatusRequest(mStatusMessage.getText().toString()), this)
                .onStart();

    }

    /**
     * Copies the user's values into the text fields, the toolbar title and the avatar; the spinner
     * is left alone. A null user or any other exception is logged and stops the remaining
     * assignments.
     */
    public void bindData(User user) {
        try {
            mStatusMessage.setText(user.getStatusMessage());

            mName.setText(user.getName());
            mMiddleName.setText(user.getMiddleName());
            mSurname.setText(user.getSurname());

            mAltEmail.setText(user.getEmailAlternative());

            mAddressLine1.setText(user.getAddress1());
            mAddressLine2.setText(user.getAddress2());
            mZip.setText(user.getZipCode());
            mCity.setText(user.getCity());
            mState.setText(user.getState());

            // Missing parts become empty strings: name "Ann" with a null surname gives the title
            // "Ann " rather than "Ann null".
            String name = user.getName() != null ? user.getName() : "";
            setCollapsingToolbarTitle(name + " " + (user.getSurname() != null ? user.getSurname() : ""));

            mRegisteredEmail.setText(user.getEmailRegistered());

            // The avatar view comes from the base class and may be absent. Placeholder and error
            // drawables are the same default avatar, cropped to a circle.
            if (getAvatarView() != null && Strings.isValid(user.getProfilePicture200())) {
                Picasso.with(getActivity()).load(user.getProfilePicture200())
                        .placeholder(R.drawable.man_avatar).error(R.drawable.man_avatar).transform(new CircleTransformation())
                        .into(getAvatarView());
            }
        } catch (Exception e) {
            Log.p(e);
        }
    }


    @Override
    public void onUpdateStatusMessageSucceed(String newStatusMessage) {
        // Stores the accepted message in the cache first, so the rebind shows it.
        User.getInstance().updateStatusMessage(newStatusMessage);
        bindData(User.getInstance());
    }

    @Override
    public void onUpdateStatusMessageFailed() {
        // Rebinding puts back the cached status message, discarding the text that failed to send.
        toast(R.string.error_update_status_message);
        bindData(User.getInstance());
    }

    /**
     * Selects the user's country if it is a valid, mapped key and the adapter has entries;
     * otherwise it selects the "0" entry if mapped; otherwise the selection stays as it is. For
     * example, a country mapped to 42 selects position 42, while a null country finds no entry and
     * falls back to "0".
     */
    private void setCountryToSpinner(User user) {
        if (user != null) {
            if (countriesHashMap.get(user.getCountry()) != null && mCountrySpinner.getAdapter().getCount() > 0 && Strings.isValid(user.getCountry())) {
                mCountrySpinner.setSelection(countriesHashMap.get(user.getCountry()));
            } else if (countriesHashMap.containsKey(DUMMY_COUNTRY)) {
                mCountrySpinner.setSelection(countriesHashMap.get(DUMMY_COUNTRY));
            }
        }
    }

    /**
     * Returns true when it consumed the back press by leaving edit mode and discarding unsaved
     * edits; false tells the caller to handle back itself.
     */
    public boolean onBackPressed() {
        boolean result = true;

        if (isInEditMode) {
            // Called before isInEditMode is cleared, so the item goes back to its edit look.
            toggleMenu();
            Views.setEnabled(false, mStatusMessage, mName, mMiddleName, mSurname,
                    mAltEmail, mAddressLine1, mAddressLine2, mZip, mCity, mState, mCountrySpinner);
            Views.clearFocus(mStatusMessage, mName, mMiddleName, mSurname,
                    mAltEmail, mAddressLine1, mAddressLine2, mZip, mCity, mState, mCountrySpinner);
            isInEditMode = false;
            bindData(User.getInstance());
            // bindData does not touch the spinner, so the user's stored country has to be
            // reselected separately.
            setCountryToSpinner(User.getInstance());
        } else {
            result = false;
        }

        return result;
    }

}
