/*
 * Shows one contact's chat: messages load from the local chats provider into a list, and a
 * messenger-init flow opens a chat room whose id is used for sending and retries. onViewCreated
 * reads the Contact from the arguments, binds the views, creates the adapter and emoticons view
 * and starts the contact and message loaders. It can also start messaging; when it doesn't,
 * startMessaging does. Flow callbacks record the room id and drive the network-state banner, and
 * they start messenger init again on failure or a dropped connection. The contact has this
 * fragment as its DAO listener, so onDaoChanged updates the toolbar and the input enabled state.
 */
package sk.nornero.callme.fragments;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.LoaderFragment;
import sk.nornero.callme.activities.ChatActivity;
import sk.nornero.callme.adapters.ChatAdapter;
import sk.nornero.callme.data.ADAO;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.flows.impl.MessengerInitFlow;
import sk.nornero.callme.flows.impl.ResendMessageFlow;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;
import sk.nornero.callme.views.EmoticonsView;
import sk.nornero.callme.views.Views;

/**
 * The fragment listens for clicks on list items, receives callbacks from the messenger-init and
 * resend flows, and is the DAO listener for its Contact.
 */
public class ChatFragment extends LoaderFragment implements AdapterView.OnItemClickListener, MessengerInitFlow.Delegate, ResendMessageFlow.Delegate, ADAO.DaoListener<Contact> {

    /**
     * Used bundle key for storing startup init switch
     */
    private static final String BUNDLE_STARTUP_INIT = ChatFragment.class.getSimpleName() + "BUNDLE.initOnStartup";

    /**
     * Field containing messages list
     */
    @Bind(android.R.id.list)
    ListView list;

    /**
     * Field containing send message view
     */
    @Bind(R.id.Fragment_Chat_EditText_chatMessage)
    EditText mChatMessage;

    /**
     * Field containing send message button view
     */
    @Bind(R.id.Fragment_Chat_Button_sendMessage)
    ImageView mSendMessage;

    /**
     * Field containing show smileys button view
     */
    @Bind(R.id.Fragment_Chat_Button_showSmileys)
    TextView mShowSmileys;

    /**
     * Field containing chat layout
     */
    @Bind(R.id.Fragment_Chat_LinearLayout_main)
    LinearLayout mChatLayout;

    /**
     * Field containing chat adapter
     */
    private ChatAdapter mChatAdapter;

    /**
     * Field containing emoticons view
     */
    private EmoticonsView mEmoticonsView;

    /**
     * Field containing chat room id representation
     */
    private String mRoomId = null;

    /**
     * Field containing chat contact
     */
    private Contact mContact;

    /**
     * Creates new instance of chat fragment with given {@link sk.nornero.callme.services.models.rest.Contact} argument
     *
     * @param contact contact
     * @return chat fragment instance
     */
    public static ChatFragment newInstance(@NonNull final Contact contact) {
        // The single-argument form starts messaging as soon as the view is created.
        return newInstance(contact, true);
    }

    /**
     * Creates new instance of chat fragment with given {@link sk.nornero.callme.services.models.rest.Contact} argument
     *
     * @param contact        contact
     * @param initOnStartup  initialize messaging when the view is created
     * @return chat fragment instance
     */
    public static ChatFragment newInstance(@NonNull final Contact contact, final boolean initOnStartup) {
        ChatFragment f = new ChatFragment();
        Bundle b = new Bundle();
        // The contact goes into the arguments Bundle as a Parcelable and is read back in
        // onViewCreated, so it is kept when the platform re-creates the fragment.
        b.putParcelable(Contact.BUNDLE, contact);
        b.putBoolean(BUNDLE_STARTUP_INIT, initOnStartup);
        f.setArguments(b);
        return f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        showBackButton(true);
        // setHasOptionsMenu is needed for onCreateOptionsMenu to be called, and that method clears
        // the menu, so the chat screen shows no option items.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because the adapter, the list listener and the emoticons view
        // below all read the bound fields.
        ButterKnife.bind(this, view);
        // Precondition: the fragment was built through newInstance, which puts the Contact under
        // Contact.BUNDLE in the arguments.
        mContact = getArguments().getParcelable(Contact.BUNDLE);
        // After this call, data changes on the contact reach onDaoChanged.
        mContact.setListener(this);
        mChatAdapter = new ChatAdapter(getActivity(), Chat.class, R.layout.item_chat_message, mContact);
        list.setAdapter(mChatAdapter);
        list.setOnItemClickListener(this);

        // The emoticons view gets the layout, the smileys button and the text field;
        // onShowSmileysClick and onBackPressed rely on it existing.
        mEmoticonsView = new EmoticonsView(getActivity(), mChatLayout, mShowSmileys, mChatMessage);

        // Both loaders use mContact.userId in onCreateLoader, so they start only after mContact
        // has been read.
        initLoader(LOADER_CONTACT_ID);
        initLoader(LOADER_CHAT_MESSAGES);

        if (getArguments().getBoolean(BUNDLE_STARTUP_INIT)) {
            // On first creation mRoomId is still null, so the init flow starts with only the user
            // id known.
            FlowManager.get().factory().messengerInit(mContact.userId, mRoomId, this).onStart();
        }
    }

    public void startMessaging() {
        // Same flow start as in onViewCreated, for fragments built with initOnStartup false; it
        // needs onViewCreated to have set mContact.
        FlowManager.get().factory().messengerInit(mContact.userId, mRoomId, this).onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the super call removes any items added earlier in the chain.
        menu.clear();
    }

    @OnClick(R.id.Fragment_Chat_Button_showSmileys)
    public void onShowSmileysClick() {
        // toggleKeyboards receives the activity because switching keyboards needs the window
        // context.
        mEmoticonsView.toggleKeyboards(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCommunicationSucceed(@NonNull final String userId, @NonNull final String roomId, @NonNull final String connectionId, @Nullable final Chat chat) {
        try {
            Log.p(this, "onCommunicationSucceed");
            // This room id is then used by sends, by the retry in onCommunicationFailed and by
            // later init calls.
            mRoomId = roomId;
            showNetworkStateLayout(R.string.network_state_connected, R.color.network_state_connected);
            // The connected banner is shown and then hidden, with 2000 passed as the delay
            // argument.
            hideNetworkStateLayout(2000);
            // When the flow passes back a Chat, that message is resent through the resend flow,
            // with this fragment as its delegate.
            if (chat != null) {
                FlowManager.get().factory().resendMessage(chat, this).onStart();
            }
        } catch (Exception e) {
            Log.p(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCommunicationStarted() {
        try {
            showNetworkStateLayout(R.string.network_state_connecting, R.color.network_state_connecting);
        } catch (Exception e) {
            Log.p(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCommunicationFailed() {
        try {
            Log.p(this, "onCommunicationFailed");
            // The failure banner gets a click listener that retries: it shows the connecting state
            // and starts messenger init again with the current room id.
            showNetworkStateLayout(R.string.network_state_connection_failed, R.color.network_state_offline, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showNetworkStateLayout(R.string.network_state_connecting, R.color.network_state_connecting);
                    FlowManager.get().factory().messengerInit(mContact.userId, mRoomId, ChatFragment.this).onStart();
                }
            });
        } catch (Exception e) {
            Log.p(e);
        }
    }

    /**
     * Sends the typed message if it is not blank and clears the input
     */
    @OnClick(R.id.Fragment_Chat_Button_sendMessage)
    public void onSendMessageClicked() {
        // The text is converted with getUnicodeToAsciiMessage first. Validity is checked on a copy
        // with whitespace removed, while the message that is sent keeps its whitespace.
        String messageToSend = Strings.getUnicodeToAsciiMessage(mChatMessage.getText().toString());
        if (Strings.isValid(Strings.removeWhitespaces(messageToSend))) {
            FlowManager.get().factory().sendMessage(new Chat(messageToSend, mContact.userId, mRoomId)).onStart();
            // The input is cleared only when a send flow was started, so text that fails the check
            // stays in the field.
            mChatMessage.getText().clear();
        }
    }

    /**
     * Hides the emoticons keyboard if it is showing
     *
     * @return true if the back press was consumed
     */
    public boolean onBackPressed() {
        // When the emoticons keyboard is showing, the result of hideEmoticonsKeyboard is returned;
        // otherwise false leaves the back press to the caller.
        if (mEmoticonsView.isEmoticonsKeyboardShowing()) {
            return mEmoticonsView.hideEmoticonsKeyboard();
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.context_menu_fragment_chat, menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // Only resendable messages open a menu. The list is registered just for this call and
        // unregistered right after, so a long press on the list does not open the context menu.
        if (getChat(position).isResendable()) {
            registerForContextMenu(list);
            getActivity().openContextMenu(view);
            unregisterForContextMenu(list);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        boolean handled = true;
        // The position comes from the AdapterContextMenuInfo that the list attached when the menu
        // opened for that row.
        Chat chat = getChat(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        switch (item.getItemId()) {
            case R.id.context_menu_delete_message:
                FlowManager.get().factory().deleteMessage(chat).onStart();
                break;
            case R.id.context_menu_resend_message:
                // Resend and delete act on the message at the selected row; resend reports back to
                // this fragment as its delegate.
                FlowManager.get().factory().resendMessage(chat, this).onStart();
                break;
            default:
                handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Returns chat message from chat adapter at specified position
     *
     * @param position position
     * @return chat message
     */
    public Chat getChat(int position) {
        return mChatAdapter.getItem(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CursorLoader onCreateLoader(int id) {
        CursorLoader loader;

        switch (id) {
            case LOADER_CHAT_MESSAGES:
                // Only this contact's messages are selected, by user_id, in ascending _id order;
                // onLoadFinished then scrolls to the last row.
                loader = new CursorLoader(getActivity(), DataModel.URI_CHATS, Chat.PROJECTION, "user_id == ?",
                        new String[]{mContact.userId}, "_id ASC");
                break;
            case LOADER_CONTACT_ID:
                // The single contact row is addressed by appending userId as a path segment to the
                // contacts URI.
                loader = new CursorLoader(getActivity(),
                        DataModel.URI_CONTACTS.buildUpon().appendPath(mContact.userId).build(), Contact.PROJECTION,
                        null, null, null);
                break;
            default:
                loader = super.onCreateLoader(id);
                break;
        }

        return loader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        super.onLoadFinished(loader, data);

        switch (loader.getId()) {
            case LOADER_CHAT_MESSAGES:
                // changeCursor replaces the adapter's cursor with the new one.
                mChatAdapter.changeCursor(data);
                // The scroll target is count − 1; with five messages the list scrolls to index 4,
                // the last one.
                list.smoothScrollToPosition(mChatAdapter.getCount() - 1);
                break;
            case LOADER_CONTACT_ID:
                // The contact cursor is passed to mContact itself, which has this fragment as its
                // listener.
                mContact.changeCursor(data);
                break;
        }
    }

    @Override
    public void onPause() {
        Activity act = getActivity();
        // The read flow starts here only when the host is ChatActivity; CallChatFragment starts it
        // when the user goes back to the call.
        if (act != null && act instanceof ChatActivity) {
            FlowManager.get().factory().messagesRead(mContact.userId).onStart();
        }
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnectionDropped(@NonNull final Chat chat) {
        try {
            Log.p(this, "onConnectionDropped");
            showNetworkStateLayout(R.string.network_state_connecting, R.color.network_state_connecting);
            // Re-init uses the overload that takes the dropped Chat, handing it to the flow in
            // place of the user and room ids.
            FlowManager.get().factory().messengerInit(chat, this).onStart();
        } catch (Exception e) {
            Log.p(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDaoChanged(Contact contact, boolean isDataValid) {
        // The toolbar and enabled state are read from mContact, not from the contact argument.
        setToolbarTitle(mContact.username);
        setToolbarSubtitle(mContact.getStatus().getStatusRes());
        // Views.setEnabled takes the online flag for the send button, the smileys button and the
        // text field, so input follows the contact's online state.
        Views.setEnabled(mContact.online, mSendMessage, mShowSmileys, mChatMessage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCommunicationReused(@NonNull String userId, @NonNull String roomId) {
        try {
            Log.p(this, "onCommunicationReused");
            // A reused communication only updates the room id; the network banner is left as it
            // is.
            mRoomId = roomId;
        } catch (Exception e) {
            Log.p(e);
        }

    }
}
