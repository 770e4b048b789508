/*
 * Lists conversations, one row per Conversation. Each row shows the partner's name, a preview of
 * the last message with its time, an unread badge, the partner's status icon and an avatar loaded
 * with Picasso. Each bind touches every view in the row, so a reused holder keeps nothing visible
 * from its previous item.
 */
package sk.nornero.callme.adapters;

import android.content.Context;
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
import sk.nornero.callme.services.models.rest.Conversation;
import sk.nornero.callme.utils.Strings;
import sk.nornero.callme.views.transformations.CircleTransformation;

public class ConversationsAdapter extends AbsIdaoAdapter<Conversation, ConversationsAdapter.ConversationHolder> {

    public ConversationsAdapter(@NonNull Context context, @NonNull Class<Conversation> klass, @LayoutRes int layoutRes) {
        super(context, klass, layoutRes);
    }

    @Override
    protected ConversationHolder onCreateViewHolder(View view, Conversation item) {
        return new ConversationHolder(view);
    }

    @Override
    protected void bindView(View view, Context context, Conversation item, ConversationHolder viewHolder) {
        viewHolder.username.setText(item.getName());
        // For MISSED_INCOMING the preview comes from the type's text resource with the
        // conversation name passed in; every other type shows item.message unchanged.
        viewHolder.lastMessage.setText(item.type == Chat.Type.MISSED_INCOMING ?
                getStringRes(item.type.getTextRes(), item.getName()) : item.message);
        viewHolder.time.setText(Strings.getMessageTime(item.timestamp));

        // A count of 3 shows the badge with the text "3", while zero or a negative count hides it.
        // INVISIBLE keeps the badge's space, so the row layout does not shift between read and
        // unread.
        if (item.unreadCount > 0) {
            viewHolder.unreadCount.setVisibility(View.VISIBLE);
            viewHolder.unreadCount.setText(String.valueOf(item.unreadCount));
        } else {
            viewHolder.unreadCount.setVisibility(View.INVISIBLE);
        }

        viewHolder.state.setImageResource(item.getStatus().getIconRes());

        // man_avatar stands in while the picture loads and if the load fails; the bitmap goes
        // through CircleTransformation before display.
        Picasso.with(context).load(item.profilePic200)
                .placeholder(R.drawable.man_avatar)
                .error(R.drawable.man_avatar)
                .transform(new CircleTransformation())
                .into(viewHolder.profilePicture);
    }

    public static class ConversationHolder extends AbsViewHolder {

        @Bind(R.id.profile_picture_state)
        ImageView state;

        @Bind(R.id.contact_profile_picture)
        ImageView profilePicture;

        @Bind(R.id.username)
        TextView username;

        @Bind(R.id.last_message)
        TextView lastMessage;

        @Bind(R.id.last_message_time)
        TextView time;

        @Bind(R.id.unread_count)
        TextView unreadCount;

        public ConversationHolder(@NonNull View view) {
            super(view);

            ButterKnife.bind(this, view);
        }

    }

}
