/*
 * Supplies the two hooks AbsIdaoAdapter declares for ContactGroupId rows: onCreateViewHolder wraps
 * a row view in a MemberHolder whose fields ButterKnife fills, and bindView writes the username
 * and picks the icon.
 */
package sk.nornero.callme.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.adapters.AbsIdaoAdapter;
import sk.nornero.callme.abs.adapters.AbsViewHolder;
import sk.nornero.callme.services.models.rest.ContactGroupId;

public class GroupAddMemberAdapter extends AbsIdaoAdapter<ContactGroupId, GroupAddMemberAdapter.MemberHolder> {

    public GroupAddMemberAdapter(@NonNull Context context, @NonNull Class<ContactGroupId> clazz, int layoutId) {
        super(context, clazz, layoutId);
    }

    @Override
    protected void bindView(View view, Context context, ContactGroupId item, MemberHolder holder) {
        holder.username.setText(item.username);
        // A positive groupId shows the checkmark; zero or a negative value shows the add icon, so
        // groupId 3 gives the checkmark and 0 the add icon.
        if (item.groupId > 0) {
            holder.icon.setImageResource(R.drawable.group_checkmark);
        } else {
            holder.icon.setImageResource(R.drawable.group_add);
        }
    }

    @Override
    protected MemberHolder onCreateViewHolder(View view, ContactGroupId item) {
        return new MemberHolder(view);
    }

    public static class MemberHolder extends AbsViewHolder {

        @Bind(R.id.add_member_icon)
        ImageView icon;
        @Bind(R.id.add_member_username)
        TextView username;

        /**
         * super runs first so the base holder is set up before ButterKnife assigns the icon and
         * username fields.
         */
        public MemberHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
