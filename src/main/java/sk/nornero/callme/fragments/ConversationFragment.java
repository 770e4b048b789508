/*
 * Shows the conversation list from a loader and lets the user open or delete a conversation.
 * onViewCreated binds the views, attaches the adapter, empty view and listeners, then starts the
 * conversations loader. Each finished load hands its cursor to the adapter. Row clicks and
 * context-menu picks map a list position back to a Conversation through that adapter. The empty
 * view's text comes from the loader base class through onSetEmptyView.
 */
package sk.nornero.callme.fragments;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.LoaderFragment;
import sk.nornero.callme.activities.ChatActivity;
import sk.nornero.callme.adapters.ConversationsAdapter;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.services.models.rest.Conversation;

public class ConversationFragment extends LoaderFragment
        implements AdapterView.OnItemClickListener {

    @Bind(android.R.id.list)
    ListView mListView;

    @Bind(android.R.id.empty)
    TextView mEmptyTextView;

    private ConversationsAdapter mAdapter;

    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because every following line uses mListView or mEmptyTextView.
        ButterKnife.bind(this, view);
        mAdapter = new ConversationsAdapter(getActivity(), Conversation.class, R.layout.item_recent_contact);
        mListView.setAdapter(mAdapter);
        // While the adapter holds no rows, the list hides itself and shows this text view instead.
        mListView.setEmptyView(mEmptyTextView);
        mListView.setOnItemClickListener(this);
        // Registering makes a long press on a row build the menu below and supply an
        // AdapterContextMenuInfo, which onContextItemSelected relies on.
        registerForContextMenu(mListView);
        initLoader(LOADER_CONVERSATIONS);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_fragment_conversations, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position is read before the item id is checked, so every item reaching this method
        // must come from a menu whose info is an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Conversation conversation = getConversation(info.position);
        boolean handled;
        switch (item.getItemId()) {
            case R.id.context_menu_delete_conversation:
                // Deletion runs through a flow, and the list itself is not changed here.
                FlowManager.get().factory().deleteConversation(conversation).onStart();
                handled = true;
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onSetEmptyView(int emptyStringResource) {
        super.onSetEmptyView(emptyStringResource);
        mEmptyTextView.setText(emptyStringResource);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        super.onLoadFinished(loader, data);
        mAdapter.changeCursor(data);
    }

    private Conversation getConversation(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Conversation conversation = getConversation(position);
        startActivity(ChatActivity.getIntent(getActivity(), conversation));
    }
}
