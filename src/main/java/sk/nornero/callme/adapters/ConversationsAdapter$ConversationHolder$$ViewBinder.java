/*
 * Connects the six views of a conversation row to a ConversationHolder. bind finds each required
 * id in the source, casts it to the field's type and assigns it, and unbind sets the same six
 * fields back to null. A missing id or a view of the wrong type makes binding fail, and the error
 * names the quoted field.
 */
package sk.nornero.callme.adapters;

import android.view.View;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

// Generated code from Butter Knife. Do not modify!
public class ConversationsAdapter$ConversationHolder$$ViewBinder<T extends ConversationsAdapter.ConversationHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.profile_picture_state, "field 'state'");
        target.state = finder.castView(view, R.id.profile_picture_state, "field 'state'");
        view = finder.findRequiredView(source, R.id.contact_profile_picture, "field 'profilePicture'");
        target.profilePicture = finder.castView(view, R.id.contact_profile_picture, "field 'profilePicture'");
        view = finder.findRequiredView(source, R.id.username, "field 'username'");
        target.username = finder.castView(view, R.id.username, "field 'username'");
        view = finder.findRequiredView(source, R.id.last_message, "field 'lastMessage'");
        target.lastMessage = finder.castView(view, R.id.last_message, "field 'lastMessage'");
        view = finder.findRequiredView(source, R.id.last_message_time, "field 'time'");
        target.time = finder.castView(view, R.id.last_message_time, "field 'time'");
        view = finder.findRequiredView(source, R.id.unread_count, "field 'unreadCount'");
        target.unreadCount = finder.castView(view, R.id.unread_count, "field 'unreadCount'");
    }

    /**
     * Kept in step with bind so no holder field is left pointing at the row's views.
     */
    @Override public void unbind(T target) {
        target.state = null;
        target.profilePicture = null;
        target.username = null;
        target.lastMessage = null;
        target.time = null;
        target.unreadCount = null;
    }
}
