/*
 * List-backed base for ListView adapters. Subclasses supply holder creation and binding, while
 * getView inflates the row layout once, stores the holder in the view's tag and rebinds recycled
 * rows. Every change made through addAll, clear or replace ends in notifyDataSetChanged, which
 * first sorts the list when getComparator returns a comparator, so items stay ordered after each
 * update.
 */
package sk.nornero.callme.abs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbsBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int layoutResId;

    protected List<T> mList = new ArrayList<>();

    protected AbsBaseAdapter(Context context, int layoutRes) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        layoutResId = layoutRes;
    }

    public void addAll(List<T> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a slot and not an item: after a sort or replace,
        // the same id can point to a different element.
        return position;
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    public List<T> getItems() {
        // Returns the live backing list, not a copy. Changes made through it skip both the sort
        // and the change notification until notifyDataSetChanged is called.
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    protected abstract Object onCreateViewHolder(View view, int position, T item);

    protected abstract void onBindData(int position, View view, T model, Object tag);

    public void replace(List<T> list) {
        mList.clear();
        // addAll sorts and notifies, so replace produces a single notification for the new
        // contents.
        addAll(list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object viewHolder;
        if (view == null) {
            view = createView(parent);
            viewHolder = onCreateViewHolder(view, position, mList.get(position));
            view.setTag(viewHolder);
        } else {
            viewHolder = view.getTag();
            // A recycled row keeps its tagged holder unless matchViewHolder rejects it. A
            // replacement holder is used for this bind only, and the tag keeps the earlier one.
            if (!matchViewHolder(viewHolder, position, mList.get(position), view)) {
                viewHolder = onCreateViewHolder(view, position, mList.get(position));
            }
        }
        onBindData(position, view, mList.get(position), viewHolder);
        return view;
    }

    protected boolean matchViewHolder(Object o, int position, T model, View convertView) {
        return true;
    }

    private View createView(ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    protected Comparator<T> getComparator() {
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        Comparator c = getComparator();
        // Sorting is skipped for an empty list and when no comparator is supplied, which is the
        // default, so insertion order is kept in that case.
        if (!mList.isEmpty() && c != null) {
            Collections.sort(mList, c);
        }
        super.notifyDataSetChanged();
    }

}
