/*
 * Connects a ChatHolder to the views of one chat row. bind looks up each required view by resource
 * id in the given source and stores it in the matching holder field. unbind clears those same ten
 * fields. ButterKnife.bind in ChatHolder's constructor runs this binder, so every chat row layout
 * must contain all ten ids: the left, right and online/offline groups alike, even though only one
 * group is shown per row.
 */
package sk.nornero.callme.adapters;

import android.view.View;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

// Generated code from Butter Knife. Do not modify!
public class ChatAdapter$ChatHolder$$ViewBinder<T extends ChatAdapter.ChatHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The three container fields are plain Views, so their lookups are assigned without
        // castView. The text and image fields go through castView, which fails with the quoted
        // field name if the id resolves to a view of another type.
        view = finder.findRequiredView(source, R.id.item_chat_container_left, "field 'containerIncoming'");
        target.containerIncoming = view;
        view = finder.findRequiredView(source, R.id.item_chat_message_left, "field 'messageIncoming'");
        target.messageIncoming = finder.castView(view, R.id.item_chat_message_left, "field 'messageIncoming'");
        view = finder.findRequiredView(source, R.id.item_chat_time_left, "field 'timeIncoming'");
        target.timeIncoming = finder.castView(view, R.id.item_chat_time_left, "field 'timeIncoming'");
        view = finder.findRequiredView(source, R.id.item_chat_avatar_left, "field 'profilePictureIncoming'");
        target.profilePictureIncoming = finder.castView(view, R.id.item_chat_avatar_left, "field 'profilePictureIncoming'");
        view = finder.findRequiredView(source, R.id.item_chat_container_right, "field 'containerOutgoing'");
        target.containerOutgoing = view;
        view = finder.findRequiredView(source, R.id.item_chat_message_right, "field 'messageOutgoing'");
        target.messageOutgoing = finder.castView(view, R.id.item_chat_message_right, "field 'messageOutgoing'");
        view = finder.findRequiredView(source, R.id.item_chat_time_right, "field 'timeOutgoing'");
        target.timeOutgoing = finder.castView(view, R.id.item_chat_time_right, "field 'timeOutgoing'");
        view = finder.findRequiredView(source, R.id.item_online_offline, "field 'containerOnlineOffline'");
        target.containerOnlineOffline = view;
        view = finder.findRequiredView(source, R.id.user_went_online_offline, "field 'onlineOfflineMessage'");
        target.onlineOfflineMessage = finder.castView(view, R.id.user_went_online_offline, "field 'onlineOfflineMessage'");
        view = finder.findRequiredView(source, R.id.user_went_online_offline_time, "field 'onlineOfflineTime'");
        target.onlineOfflineTime = finder.castView(view, R.id.user_went_online_offline_time, "field 'onlineOfflineTime'");
    }

    /**
     * Sets every field that bind filled back to null so the holder stops referencing the row's
     * views; this list must stay in step with the fields bind assigns.
     */
    @Override public void unbind(T target) {
        target.containerIncoming = null;
        target.messageIncoming = null;
        target.timeIncoming = null;
        target.profilePictureIncoming = null;
        target.containerOutgoing = null;
        target.messageOutgoing = null;
        target.timeOutgoing = null;
        target.containerOnlineOffline = null;
        target.onlineOfflineMessage = null;
        target.onlineOfflineTime = null;
    }
}
