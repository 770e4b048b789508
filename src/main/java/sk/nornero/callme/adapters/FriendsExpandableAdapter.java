/*
 * Feeds an ExpandableListView with two fixed groups of friend requests: group 0 holds incoming
 * requests and group 1 holds pending ones. setIncomingRequests and setPendingRequests copy a list
 * into the adapter's own list and register it in mRequestsMap under key 0 or 1, then
 * notifyDataSetChanged makes the list view call back into the count, group and child methods.
 * Headers show an empty-state summary when their group has no children and force their group open.
 * Child rows load an avatar with Picasso and route button clicks to the RequestsListener along
 * with the positions and the Friend.
 */
package sk.nornero.callme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sk.nornero.callme.R;
import sk.nornero.callme.services.models.rest.Friend;
import sk.nornero.callme.views.transformations.CircleTransformation;

public class FriendsExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public List<Friend> mIncomingRequests = new ArrayList<>();
    public List<Friend> mPendingRequests = new ArrayList<>();
    /**
     * Maps group position to its list; key 0 or 1 appears only after the matching setter runs, and
     * its value is the same list object as mIncomingRequests or mPendingRequests.
     */
    private HashMap<Integer, List<Friend>> mRequestsMap = new HashMap<>();

    /**
     * May be null; every click handler checks it before calling.
     */
    private RequestsListener listener;

    public FriendsExpandableAdapter(Context context, RequestsListener requestsListener) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.listener = requestsListener;
    }

    @Override
    public int getGroupCount() {
        // Each setter adds one key, so before any data it is 0. Pending requests are group 1, so
        // once they are set the incoming group 0 is counted too, even if its list never came.
        return mRequestsMap.containsKey(1) ? 2 : mRequestsMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose setter has not run yet, such as group 0 counted by getGroupCount only
        // because pending data arrived, reports no children.
        if (mRequestsMap.containsKey(groupPosition)) {
            List<Friend> children = mRequestsMap.get(groupPosition);
            if (children != null) {
                return children.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the List itself, or null for a group not yet set.
        return mRequestsMap.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no list; otherwise List.get throws for a child position
        // past the end.
        if (mRequestsMap.containsKey(groupPosition)) {
            List<Friend> requestList = mRequestsMap.get(groupPosition);
            if (requestList != null) {
                return requestList.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0, so they cannot tell rows apart; hasStableIds returns false to match.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupHolder holder;
        // A fresh header is inflated, tagged with its holder and faded in; a recycled header
        // reuses the holder from its tag, so the fade plays only on creation.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_friend_requests_header, parent, false);
            holder = new GroupHolder(convertView);
            setAnimation(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // Position 0 selects the incoming texts, any other position the pending texts.
        holder.title.setText((groupPosition == 0) ? R.string.incoming_requests : R.string.pending_requests);
        holder.summary.setText((groupPosition == 0) ? R.string.empty_incoming_requests : R.string.empty_pending_requests);

        // The summary is the empty-state message: hidden when the group has children, shown when
        // it has none, so an empty incoming list shows the empty-incoming text.
        holder.summary.setVisibility(getChildrenCount(groupPosition) > 0 ? View.GONE : View.VISIBLE);

        ((ExpandableListView)parent).expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder childHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_friend_request, parent, false);
            childHolder = new ChildHolder(convertView);
            setAnimation(convertView);
            convertView.setTag(childHolder);

        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        // The Friend is captured as final so the click listeners below report the friend this row
        // was bound to.
        final Friend friend = (Friend) getChild(groupPosition, childPosition);
        childHolder.name.setText(friend.name);
        childHolder.message.setText(friend.message);

        /** Loading profile picture **/
        Picasso.with(mContext)
               .load(friend.profileImageUrl)
               .placeholder(R.drawable.friend_avatar_man)
               .error(R.drawable.friend_avatar_man)
               .resize(100, 100)
               .transform(new CircleTransformation())
               .into(childHolder.avatar);

        // Both branches set buttonAdd's visibility and a new delete listener because a recycled
        // row may last have shown the other group; INVISIBLE keeps the add button's space in the
        // layout.
        if (groupPosition == 0) {
            childHolder.buttonAdd.setVisibility(View.VISIBLE);

            // Replacing the listeners on each bind makes clicks report this row's positions and
            // friend, not those of the row the view showed before.
            childHolder.buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirmIncomingRequest(groupPosition, childPosition, friend);
                    }
                }
            });

            childHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeclineIncomingRequest(groupPosition, childPosition, friend);
                    }
                }
            });
        } else {
            childHolder.buttonAdd.setVisibility(View.INVISIBLE);
            childHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancelPendingRequest(groupPosition, childPosition, friend);
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows respond only through their buttons; the row itself is not selectable.
        return false;
    }

    /**
     * Copies into the adapter's own list instead of keeping the caller's, so later changes to the
     * argument do not reach the adapter; requests must not be null, as ArrayList.addAll throws on
     * null.
     */
    public void setIncomingRequests(List<Friend> requests) {

        mIncomingRequests.clear();
        mIncomingRequests.addAll(requests);

        mRequestsMap.remove(0);
        mRequestsMap.put(0, mIncomingRequests);

        notifyDataSetChanged();
    }

    /**
     * Same copy-and-register steps for key 1; once this runs getGroupCount reports 2 groups.
     */
    public void setPendingRequests(List<Friend> requests) {
        mPendingRequests.clear();
        mPendingRequests.addAll(requests);

        mRequestsMap.remove(1);
        mRequestsMap.put(1, mPendingRequests);

        notifyDataSetChanged();
    }

    private void setAnimation(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
    }


    /**
     * Row views for one request; the fields are package-private so the binder in the same package
     * can assign them.
     */
    public static class ChildHolder {
        @Bind(R.id.friend_request_contact_name)
        TextView name;
        @Bind(R.id.friend_request_contact_message)
        TextView message;
        @Bind(R.id.friend_request_avatar)
        ImageView avatar;

        @Bind(R.id.friend_request_add)
        ImageView buttonAdd;
        @Bind(R.id.friend_request_delete)
        ImageView buttonDelete;

        public ChildHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Header views; summary is the empty-state text toggled in getGroupView.
     */
    public static class GroupHolder {
        @Bind(R.id.friend_request_header_title)
        TextView title;
        @Bind(R.id.friend_request_header_summary)
        TextView summary;

        public GroupHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Callbacks for the row buttons: confirm and decline come only from group 0 rows, cancel only
     * from rows of any other group.
     */
    public interface RequestsListener {
        void onConfirmIncomingRequest(int groupPosition, int childPosition, Friend friend);

        void onDeclineIncomingRequest(int groupPosition, int childPosition, Friend friend);

        void onCancelPendingRequest(int groupPosition, int childPosition, Friend friend);
    }
}
