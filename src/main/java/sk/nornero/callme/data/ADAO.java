/*
 * Holds one database row as an object and keeps it in step with a cursor. changeCursor closes the
 * previous cursor, attaches two observers to the new one and calls onDataSetChanged, which reads
 * the first row through the subclass's bind and then tells the listener. A content change makes
 * the content observer requery the cursor, and requery in turn fires the data-set observer, which
 * binds again. Writing goes the other way: subclasses add their fields to a CvBuilder in the
 * protected getContentValues hook.
 */
package sk.nornero.callme.data;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import sk.nornero.callme.utils.CvBuilder;

public abstract class ADAO implements IDAO {

    /**
     * Transient, so Java serialization of a subclass carries only its bound values, not the
     * cursor, observers or listener.
     */
    private transient DaoListener mDaoListener;
    private transient AdaoContentObserver mAdaoContentObserver;
    private transient AdaoDataSetObserver mAdaoDataSetObserver;
    private transient Cursor mCursor;
    /**
     * True after a non-null cursor is set or the cursor reports onChanged, false after a null
     * cursor or onInvalidated; the content observer sets it to the result of requery.
     */
    private transient boolean mDataValid;

    public ADAO() {
    }

    /**
     * Binds before any subclass field initializers run, so an initializer that assigns a value
     * replaces what bind set; no listener is set yet, so none is called.
     */
    public ADAO(@NonNull Cursor cursor) {
        changeCursor(cursor);
    }

    /**
     * Reached only after a row has been bound; an empty or null cursor never calls it.
     */
    public interface DaoListener<A extends ADAO> {
        void onDaoChanged(A dao, boolean dataValid);
    }

    /**
     * Each observer is made once; the content observer's Handler ties it to the looper of the
     * thread that first calls changeCursor, so that thread needs a Looper.
     */
    private void initObservers() {
        if (mAdaoContentObserver == null) {
            mAdaoContentObserver = new AdaoContentObserver();
        }
        if (mAdaoDataSetObserver == null) {
            mAdaoDataSetObserver = new AdaoDataSetObserver();
        }
    }

    @Override
    public ContentValues getContentValues() {
        return getContentValues(CvBuilder.get()).build();
    }

    @Override
    public void bind(Cursor cursor) {
    }

    protected CvBuilder getContentValues(@NonNull CvBuilder cv) {
        return cv;
    }

    protected String bindString(@NonNull Cursor cursor, @NonNull String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    protected boolean bindBoolean(@NonNull Cursor cursor, @NonNull String column) {
        // A stored 1 gives true; 0, 2 or any other number gives false.
        return 1 == cursor.getInt(cursor.getColumnIndex(column));
    }

    protected int bindInt(@NonNull Cursor cursor, @NonNull String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    protected double bindDouble(@NonNull Cursor cursor, @NonNull String column) {
        return cursor.getDouble(cursor.getColumnIndex(column));
    }

    protected long bindLong(@NonNull Cursor cursor, @NonNull String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    protected float bindFloat(@NonNull Cursor cursor, @NonNull String column) {
        return cursor.getFloat(cursor.getColumnIndex(column));
    }

    /**
     * Closes the cursor it replaces, so callers must not keep using that one; passing the cursor
     * already held closes nothing, because swapCursor then returns null.
     */
    public void changeCursor(Cursor cursor) {
        initObservers();
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public void setListener(DaoListener listener) {
        this.mDaoListener = listener;
    }

    /**
     * Unregisters from the old cursor first so it no longer triggers rebinds, and returns it for
     * the caller to close.
     */
    private Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null) {
            if (mAdaoContentObserver != null) {
                oldCursor.unregisterContentObserver(mAdaoContentObserver);
            }
            if (mAdaoDataSetObserver != null) {
                oldCursor.unregisterDataSetObserver(mAdaoDataSetObserver);
            }
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (mAdaoContentObserver != null) {
                newCursor.registerContentObserver(mAdaoContentObserver);
            }
            if (mAdaoDataSetObserver != null) {
                newCursor.registerDataSetObserver(mAdaoDataSetObserver);
            }
            mDataValid = true;
            onDataSetChanged();
        } else {
            mDataValid = false;
            onDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * A cursor with 3 rows throws here, while 0 rows leave the fields untouched and skip the
     * listener.
     */
    protected void onDataSetChanged() {
        if (mCursor != null && mCursor.moveToFirst()) {
            if (mCursor.getCount() > 1) {
                throw new IllegalArgumentException("Cursor has more than one rows. Allowed is only 1!");
            }
            bind(mCursor);
            if (mDaoListener != null) {
                mDaoListener.onDaoChanged(this, mDataValid);
            }
        }
    }

    private class AdaoDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            mDataValid = true;
            onDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
            onDataSetChanged();
        }
    }

    private class AdaoContentObserver extends ContentObserver {
        public AdaoContentObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (mCursor != null && !mCursor.isClosed()) {
                // A failed requery returns false and marks the data invalid; a successful one
                // rebinds through the data-set observer.
                mDataValid = mCursor.requery();
            }
        }
    }

    /**
     * Collects each item's values in list order; a null list gives an empty array.
     */
    public static <T extends IDAO> ContentValues[] toContentValues(List<T> list) {
        List<ContentValues> cvs = new ArrayList<>();
        if (list != null) {
            for (T t : list) {
                cvs.add(t.getContentValues());
            }
        }
        return cvs.toArray(new ContentValues[cvs.size()]);
    }
}
