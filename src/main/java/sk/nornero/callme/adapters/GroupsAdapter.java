/*
 * Lists groups through AbsIdaoAdapter: onCreateViewHolder wraps each row in a GroupHolder bound by
 * ButterKnife, bindView shows the name and size, and getItem shifts positions by one before asking
 * the base.
 */
package sk.nornero.callme.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.adapters.AbsIdaoAdapter;
import sk.nornero.callme.abs.adapters.AbsViewHolder;
import sk.nornero.callme.services.models.rest.Group;

public class GroupsAdapter extends AbsIdaoAdapter<Group, GroupsAdapter.GroupHolder> {

    public GroupsAdapter(@NonNull Context context, @NonNull Class<Group> clazz, int layoutId) {
        super(context, clazz, layoutId);
    }

    @Override
    protected void bindView(View convertView, Context context, Group item, GroupHolder holder) {
        holder.name.setText(item.name);
        // String.valueOf is needed because TextView.setText(int) would treat the number as a
        // string resource id.
        holder.size.setText(String.valueOf(item.size));
    }

    @Override
    protected GroupHolder onCreateViewHolder(View view, Group item) {
        return new GroupHolder(view);
    }

    @Override
    public Group getItem(int position) {
        // Position 1 maps to the base item at 0, position 2 to 1, and so on.
        return super.getItem(position - 1);
    }

    public static final class GroupHolder extends AbsViewHolder {

        @Bind(R.id.li_group_name)
        TextView name;
        @Bind(R.id.li_group_size)
        TextView size;

        public GroupHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
