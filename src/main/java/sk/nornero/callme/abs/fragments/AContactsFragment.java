/*
 * Shared contact-list screen. It inflates a list with an empty-state text, attaches a
 * ContactsAdapter for Contact rows and feeds it the cursors delivered by the loader base. Tapping
 * a row opens a chat, and the adapter's video and phone buttons start outgoing calls; each of
 * these happens only when the contact is online, and otherwise a toast explains why.
 * onLoadFinished and onSetEmptyView use the views and adapter set up in onViewCreated, so that
 * setup has to run before loading completes.
 */
package sk.nornero.callme.abs.fragments;

import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import sk.nornero.callme.R;
import sk.nornero.callme.activities.CallActivity;
import sk.nornero.callme.activities.ChatActivity;
import sk.nornero.callme.adapters.ContactsAdapter;
import sk.nornero.callme.services.io.DefaultResponse;
import sk.nornero.callme.services.models.rest.Contact;

public abstract class AContactsFragment<T extends DefaultResponse> extends LoaderFragment<T>
        implements ListView.OnItemClickListener, ContactsAdapter.OnSubItemClickListener,
    AdapterView.OnItemLongClickListener {

    @Bind(android.R.id.list)
    ListView mListView;

    @Bind(android.R.id.empty)
    TextView mEmptyTextView;

    protected ContactsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_a_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding fills mListView and mEmptyTextView, and every step below uses them, so this call
        // must stay first.
        ButterKnife.bind(this, view);

        // The list shows this text view automatically whenever the adapter has no rows.
        mListView.setEmptyView(mEmptyTextView);

        // The fragment passes itself as the listener for the per-row video and phone buttons.
        mAdapter = new ContactsAdapter(getActivity(), Contact.class,
                R.layout.item_contact_list, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Nested scrolling exists only from Lollipop on, so older versions skip it.
            mListView.setNestedScrollingEnabled(true);
        }
        registerForContextMenu(mListView);
    }

    @Override
    protected void onSetEmptyView(int emptyStringResource) {
        super.onSetEmptyView(emptyStringResource);
        mEmptyTextView.setText(emptyStringResource);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // changeCursor closes the previous cursor, so the adapter takes ownership of each cursor
        // the loader delivers.
        mAdapter.changeCursor(data);
    }

    protected Contact getContact(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View child, int position, long id) {
        Contact c = getContact(position);
        if (c.online) {
            startActivity(ChatActivity.getIntent(getActivity(), c));
        } else {
            toast(R.string.error_messenger_init_contact_offline);
        }
    }

    @Override
    public void onVideoCallClicked(Contact contact) {
        if (contact.online) {
            startActivity(CallActivity.getIntent(getActivity(), CallActivity.CallType.OUTGOING_VIDEO, contact.userId));
        } else {
            toast(R.string.error_call_init_contact_offline);
        }
    }

    @Override
    public void onPhoneCallClicked(Contact contact) {
        if (contact.online) {
            startActivity(CallActivity.getIntent(getActivity(), CallActivity.CallType.OUTGOING_AUDIO, contact.userId));
        } else {
            toast(R.string.error_call_init_contact_offline);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed, which lets the context menu registered
        // in onViewCreated open.
        return false;
    }
}
