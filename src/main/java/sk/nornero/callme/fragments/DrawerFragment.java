/*
 * Builds the navigation drawer: a list of groups framed by a header with status and contact-filter
 * rows, and a footer that adds a group. One click listener serves every header row and the footer
 * button, dispatching on the clicked view id. A status pick moves the status tick at once and
 * starts an update flow; its callbacks either store the new status on the User singleton or
 * restore the tick from it. A filter pick moves the filter tick and stores the choice in Prefs.
 * Group rows open GroupActivity, and the groups loader fills the adapter.
 */
package sk.nornero.callme.fragments;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.LoaderFragment;
import sk.nornero.callme.activities.GroupActivity;
import sk.nornero.callme.adapters.GroupsAdapter;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.flows.impl.AddGroupFlow;
import sk.nornero.callme.flows.impl.UpdatePeerStatusFlow;
import sk.nornero.callme.services.io.CreateGroupRequest;
import sk.nornero.callme.services.io.ErrorResponse;
import sk.nornero.callme.services.io.UpdateStatusRequest;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.rest.Group;
import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.utils.Prefs;
import sk.nornero.callme.utils.Strings;

public class DrawerFragment extends LoaderFragment implements AdapterView.OnItemClickListener,
        UpdatePeerStatusFlow.Delegate,
        AddGroupFlow.Delegate {

    /**
     * Tick of the status row currently shown. switchStatusTick hides it before showing the next
     * one, so that method keeps at most one status tick visible.
     */
    private ImageView mStatusTick;

    private View mHeaderView;
    private View mFooterView;
    private EditText mNameOfGroup;

    private GroupsAdapter mAdapter;
    /**
     * Same role as mStatusTick, for the three contact-filter rows.
     */
    private ImageView mContactsFilterTick;

    /**
     * Shared by the six header rows and the footer's add button, which setClickListeners wires up.
     * A click on any other view falls through the switch with no effect.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nav_item_online:
                    // The tick moves before the server answers; onUpdateStatusFailed puts it back
                    // from the stored user status.
                    switchStatusTick(mHeaderView.findViewById(R.id.nav_item_online));
                    onStatusClicked(Contact.Status.ONLINE);
                    break;

                case R.id.nav_item_away:
                    switchStatusTick(mHeaderView.findViewById(R.id.nav_item_away));
                    onStatusClicked(Contact.Status.AWAY);
                    break;

                case R.id.nav_item_dont_disturb:
                    switchStatusTick(mHeaderView.findViewById(R.id.nav_item_dont_disturb));
                    onStatusClicked(Contact.Status.BUSY);
                    break;

                case R.id.nav_item_show_favorites:
                    switchContactsFilterTick(mHeaderView.findViewById(R.id.nav_item_show_favorites));
                    // The filter is the contacts loader id, which bindPrefs maps back to its row.
                    Prefs.setFilter(getActivity(), LOADER_CONTACTS_FAVORITE);
                    break;

                case R.id.nav_item_online_only:
                    switchContactsFilterTick(mHeaderView.findViewById(R.id.nav_item_online_only));
                    Prefs.setFilter(getActivity(), LOADER_CONTACTS_ONLINE);
                    break;

                case R.id.nav_item_all:
                    switchContactsFilterTick(mHeaderView.findViewById(R.id.nav_item_all));
                    Prefs.setFilter(getActivity(), LOADER_CONTACTS);
                    break;

                case R.id.footer_plus_add_group:
                    final String groupName = mNameOfGroup.getText().toString();
                    // An invalid name shows an error on the field and focuses it, instead of
                    // opening the confirmation dialog.
                    if (Strings.isValid(groupName)) {
                        addGroup(groupName);
                    } else {
                        mNameOfGroup.setError(getString(R.string.error_empty_add_group));
                        mNameOfGroup.requestFocus();
                    }
                    break;
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        mAdapter = new GroupsAdapter(getActivity(), Group.class, R.layout.li_group);

        // Passing the list as parent with attachToRoot false gives the rows the list's layout
        // params without attaching them; addHeaderView and addFooterView add them below.
        mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.header_nav_drawer, listView, false);
        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.footer_nav_drawer, listView, false);
        mNameOfGroup = (EditText) mFooterView.findViewById(R.id.footer_edittext_add_group);

        listView.addHeaderView(mHeaderView);
        listView.addFooterView(mFooterView);

        // Header and footer are added before setAdapter, since older ListView versions reject
        // addHeaderView after an adapter is set. They also shift every group row down by one
        // position.
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // These steps need mHeaderView and mFooterView already inflated. bindData and bindPrefs
        // place the initial ticks from the stored user status and filter before the groups loader
        // starts.
        setHeaderViewItemTitles();
        setClickListeners();
        bindData(User.getInstance());
        bindPrefs();
        initLoader(LOADER_GROUPS);
    }

    private void setHeaderViewItemTitles() {
        // Assumes the header's root is a LinearLayout whose i-th child holds a nav_item_text view,
        // titled by the i-th string of R.array.header. The array needs at least as many entries as
        // the header has children.
        LinearLayout linearLayout = (LinearLayout) mHeaderView;
        String[] itemsArray = getActivity().getResources().getStringArray(R.array.header);
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView tv = (TextView) linearLayout.getChildAt(i).findViewById(R.id.nav_item_text);
            tv.setText(itemsArray[i]);
        }

    }

    private void setClickListeners() {
        if (mHeaderView != null) {
            mHeaderView.findViewById(R.id.nav_item_online).setOnClickListener(headerClickListener);
            mHeaderView.findViewById(R.id.nav_item_away).setOnClickListener(headerClickListener);
            mHeaderView.findViewById(R.id.nav_item_dont_disturb).setOnClickListener(headerClickListener);
            mHeaderView.findViewById(R.id.nav_item_show_favorites).setOnClickListener(headerClickListener);
            mHeaderView.findViewById(R.id.nav_item_online_only).setOnClickListener(headerClickListener);
            mHeaderView.findViewById(R.id.nav_item_all).setOnClickListener(headerClickListener);
        }
        if (mFooterView != null) {
            mFooterView.findViewById(R.id.footer_plus_add_group).setOnClickListener(headerClickListener);
        }
    }

    private void addGroup(final String groupName) {
        // Asks for confirmation first. Only the positive button starts the add-group flow, with
        // this fragment as its delegate, and cancelling leaves the typed name in the field.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_add_group_title)
                .content(String.format(getString(R.string.dialog_add_group_content), groupName))
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        FlowManager.get().factory().addGroupFlow(new CreateGroupRequest(groupName), DrawerFragment.this).onStart();
                    }
                }).show();
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        super.onLoadFinished(loader, data);

        // Only the groups loader feeds the groups adapter.
        switch (loader.getId()) {
            case LOADER_GROUPS:
                mAdapter.swapCursor(data);
                break;
        }
    }

    private void bindData(User updatedUser) {
        // Starts at the online row, so ONLINE and any status other than AWAY or BUSY tick it. For
        // example, a resolved BUSY ticks the do-not-disturb row.
        int id = R.id.nav_item_online;
        final Contact.Status status = Contact.Status.resolve(updatedUser.getStatus());
        switch (status) {
            case AWAY:
                id = R.id.nav_item_away;
                break;

            case BUSY:
                id = R.id.nav_item_dont_disturb;
                break;
        }
        switchStatusTick(mHeaderView.findViewById(id));
    }

    private void bindPrefs() {
        final int filter = Prefs.getFilter(getActivity());
        // Any stored filter other than online or favorites ticks the "all" row.
        int id = R.id.nav_item_all;
        switch (filter) {
            case LOADER_CONTACTS_ONLINE:
                id = R.id.nav_item_online_only;
                break;

            case LOADER_CONTACTS_FAVORITE:
                id = R.id.nav_item_show_favorites;
                break;
        }
        switchContactsFilterTick(mHeaderView.findViewById(id));
    }

    private void switchStatusTick(View rowItem) {
        if (mStatusTick != null) mStatusTick.setVisibility(View.GONE);
        // rowItem must contain a nav_tick ImageView. The previous tick is hidden before this
        // lookup, so clicking the row that is already ticked hides and then reshows the same view.
        mStatusTick = (ImageView) rowItem.findViewById(R.id.nav_tick);
        mStatusTick.setVisibility(View.VISIBLE);
    }

    private void switchContactsFilterTick(View rowItem) {
        if (mContactsFilterTick != null) mContactsFilterTick.setVisibility(View.GONE);
        mContactsFilterTick = (ImageView) rowItem.findViewById(R.id.nav_tick);
        mContactsFilterTick.setVisibility(View.VISIBLE);
    }

    private void onStatusClicked(Contact.Status status) {
        // The request carries the chosen status, and this fragment receives onUpdateStatusSucceed
        // or onUpdateStatusFailed.
        FlowManager.get().factory().updatePeerStatusFlow(new UpdateStatusRequest(status), this).onStart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row and the row after the groups is the footer, so both are
        // ignored. GroupsAdapter.getItem takes the header's position into account.
        if (position > 0 && position <= mAdapter.getCount()) {
            // With three groups, clicks at positions 1 to 3 reach this line, while 0 (header) and
            // 4 (footer) are skipped.
            Group group = mAdapter.getItem(position);
            startActivity(GroupActivity.getIntent(getActivity(), group));
        }
    }

    @Override
    public void onUpdateStatusSucceed(Contact.Status newStatus) {
        // Keeps the User singleton in step with the tick, so a later bindData restores this
        // status.
        User.getInstance().updateStatus(newStatus);
    }

    @Override
    public void onUpdateStatusFailed() {
        // Re-ticks the row of the status still stored on the user, undoing the early move made in
        // the click listener.
        bindData(User.getInstance());
        toast(R.string.error_update_status);
    }

    @Override
    public void onGroupAdded(@NonNull Group group) {
        // The field is cleared only on success; a failed add keeps the name for another try.
        mNameOfGroup.setText("");
    }

    @Override
    public void onGroupAddFailed(@Nullable ErrorResponse errorResponse) {
        if (errorResponse != null) {
            toast(errorResponse.message);
        }
    }
}
