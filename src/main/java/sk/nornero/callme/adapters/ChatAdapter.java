/*
 * Renders each Chat item of a conversation with a single contact into a row that holds three
 * alternative view groups. bindView first hides all groups through the ChatHolder, then shows the
 * group matching the item's type and fills it. Incoming and outgoing rows show message text and
 * time, and incoming rows also show the contact's avatar. Outgoing rows show a send state in place
 * of the time until the message is received. Presence and call rows take their text and optional
 * icon from the type, with the contact's username passed in.
 */
package sk.nornero.callme.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.adapters.AbsIdaoAdapter;
import sk.nornero.callme.abs.adapters.AbsViewHolder;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.utils.Strings;
import sk.nornero.callme.views.transformations.CircleTransformation;

public class ChatAdapter extends AbsIdaoAdapter<Chat, ChatAdapter.ChatHolder> {

    /**
     * The one contact the whole list is about: incoming rows load its profilePic200, and status
     * rows pass its username into the type's text.
     */
    private final Contact mContact;

    public ChatAdapter(@NonNull Context context, @NonNull Class<Chat> klass, @LayoutRes int layoutRes,
                       @NonNull Contact contact) {
        super(context, klass, layoutRes);
        mContact = contact;
    }

    @Override
    protected ChatHolder onCreateViewHolder(View view, Chat item) {
        return new ChatHolder(view);
    }

    @Override
    protected void bindView(View view, Context context, Chat item, ChatHolder viewHolder) {
        // A holder can be bound again for a different item, so all groups are hidden first;
        // otherwise a group left visible by an earlier item would also show. A type with no case
        // below leaves nothing visible.
        viewHolder.hideAll();
        switch (item.type) {
            case INCOMING:
                viewHolder.showIncomingLayout();
                viewHolder.messageIncoming.setText(Strings.getAsciiToUnicodeMessage(item.message));
                viewHolder.timeIncoming.setText(Strings.getMessageTime(item.timestamp));
                // man_avatar shows while the picture loads and whenever loading fails; the loaded
                // bitmap passes through CircleTransformation first.
                Picasso.with(context).load(mContact.profilePic200)
                        .placeholder(R.drawable.man_avatar)
                        .error(R.drawable.man_avatar)
                        .transform(new CircleTransformation())
                        .into(viewHolder.profilePictureIncoming);
                break;
            case OUTGOING:
                viewHolder.showOutgoingLayout();
                viewHolder.messageOutgoing.setText(Strings.getAsciiToUnicodeMessage(item.message));
                // Colour and text are reset on every bind, so a red not-sent label from an earlier
                // item cannot carry over to a message that is still sending.
                viewHolder.timeOutgoing.setTextColor(Color.WHITE);
                viewHolder.timeOutgoing.setText(R.string.sending);

                // RECEIVED shows the timestamp, a resendable message shows the red not-sent label,
                // and any other status keeps the white sending label. RECEIVED is tested first, so
                // it wins even when isResendable would also be true.
                if (item.status == Chat.Status.RECEIVED) {
                    viewHolder.timeOutgoing.setText(Strings.getMessageTime(item.timestamp));
                } else if (item.isResendable()) {
                    viewHolder.timeOutgoing.setText(R.string.not_sent);
                    viewHolder.timeOutgoing.setTextColor(
                            getContext().getResources().getColor(R.color.not_sent_red));
                }
                break;
            case OFFLINE:
            case ONLINE:
            case MISSED_INCOMING:
            case MISSED_OUTGOING:
            case IN_PROGRESS_AUDIO:
            case IN_PROGRESS_VIDEO:
                viewHolder.showOnlineOfflineLayout();
                viewHolder.onlineOfflineMessage.setText(getStringRes(item.type.getTextRes(), mContact.username));
                viewHolder.onlineOfflineTime.setText(Strings.getMessageTime(item.timestamp));
                // Passing 0 as the left drawable clears an icon left by a previous item, so types
                // without an icon show none.
                viewHolder.onlineOfflineMessage.setCompoundDrawablesWithIntrinsicBounds(
                        item.type.hasIconRes() ? item.type.getIconRes() : 0, 0, 0, 0);
                break;
        }
    }

    /**
     * Holds the views of all three groups for one row. The show methods only make a group visible
     * and rely on hideAll having run first.
     */
    public static class ChatHolder extends AbsViewHolder {

        @Bind(R.id.item_chat_message_left)
        TextView messageIncoming;

        @Bind(R.id.item_chat_time_left)
        TextView timeIncoming;

        @Bind(R.id.item_chat_avatar_left)
        ImageView profilePictureIncoming;

        @Bind(R.id.item_chat_container_left)
        View containerIncoming;

        @Bind(R.id.item_chat_message_right)
        TextView messageOutgoing;

        @Bind(R.id.item_chat_time_right)
        TextView timeOutgoing;

        @Bind(R.id.item_chat_container_right)
        View containerOutgoing;

        @Bind(R.id.item_online_offline)
        View containerOnlineOffline;

        @Bind(R.id.user_went_online_offline)
        TextView onlineOfflineMessage;

        @Bind(R.id.user_went_online_offline_time)
        TextView onlineOfflineTime;

        public ChatHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void hideAll() {
            containerIncoming.setVisibility(View.GONE);
            containerOutgoing.setVisibility(View.GONE);
            containerOnlineOffline.setVisibility(View.GONE);
        }

        public void showIncomingLayout() {
            containerIncoming.setVisibility(View.VISIBLE);
        }

        public void showOutgoingLayout() {
            containerOutgoing.setVisibility(View.VISIBLE);
        }

        public void showOnlineOfflineLayout() {
            containerOnlineOffline.setVisibility(View.VISIBLE);
        }

    }


}
