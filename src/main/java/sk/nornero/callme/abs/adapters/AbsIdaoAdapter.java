/*
 * Cursor-backed base adapter that turns each cursor row into a fresh model object of the class
 * passed to the constructor. The object is created by reflection and filled through its
 * bind(Cursor) method. CursorAdapter calls newView for new rows and bindView for every row shown;
 * both convert the cursor first and then hand the model to the subclass hooks. The holder is built
 * once per inflated view and kept in its tag. getItem converts the row at a position the same way,
 * so each call yields a new object rather than a cached one.
 */
package sk.nornero.callme.abs.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import sk.nornero.callme.data.IDAO;
import sk.nornero.callme.utils.Log;

public abstract class AbsIdaoAdapter <C extends IDAO, VH extends AbsViewHolder>
        extends CursorAdapter {

    private Object mLock = new Object();
    private final Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int layoutResId;
    private Class<C> mKlass;

    public AbsIdaoAdapter(@NonNull Context context, @NonNull Class<C> klass, int layoutRes) {
        // Starts with no cursor and with auto-requery enabled, so rows appear only once a cursor
        // is supplied, for example through changeCursor.
        super(context, null, true);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        layoutResId = layoutRes;
        mKlass = klass;
    }

    //#############################################################################
    //region abstract section
    protected abstract VH onCreateViewHolder(View view, C idao);

    protected abstract void bindView(View view, Context context, C idao, VH vh);

    //endregion abstract section
    //#############################################################################

    //#############################################################################
    //region Create View Holder section
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // CursorAdapter has already moved the cursor to the row being created, so transform reads
        // that row.
        return newView(context, transform(cursor), parent);
    }

    private View createView(ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    protected View newView(Context context, C idao, ViewGroup parent) {
        View createdView = createView(parent);
        VH viewHolder = onCreateViewHolder(createdView, idao);
        createdView.setTag(viewHolder);
        return createdView;
    }
    //endregion Create View Holder section
    //#############################################################################

    //#############################################################################
    //region bind ViewHolder section
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Relies on the holder that newView stored in the tag; a view inflated elsewhere would not
        // carry the expected holder type.
        VH vh = (VH)view.getTag();
        bindView(view, context, transform(cursor), vh);
    }
    //endregion bind ViewHolder section
    //#############################################################################

    //#############################################################################
    //region getters section
    @Override
    public C getItem(int position) {
        // CursorAdapter returns the cursor itself, moved to the position, or null when no cursor
        // is set. Only the cursor case reaches transform.
        Object o = super.getItem(position);
        if(o != null && o instanceof Cursor) {
            return transform((Cursor)o);
        } else {
            return null;
        }
    }

    private C transform(Cursor cursor) {
        // newInstance needs an accessible no-argument constructor on the model class. Each call
        // produces a new instance bound to the cursor's current row.
        C idao = createInstance();
        idao.bind(cursor);
        return idao;
    }

    protected C createInstance() {
        C idao = null;
        try {
            idao = mKlass.newInstance();
        } catch(Exception e) {
            Log.p(e);
        }
        return idao;
    }

    @Override
    protected void onContentChanged() {
        // Content-change handling runs under the adapter's private lock, and this is the only
        // place that lock is used.
        synchronized (mLock) {
            super.onContentChanged();
        }
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    protected String getStringRes(@StringRes int resource) {
        return getContext().getString(resource);
    }

    protected String getStringRes(@StringRes int resource, Object... arguments) {
        return getContext().getString(resource, arguments);
    }
    //endregion getters section
    //#############################################################################
}
