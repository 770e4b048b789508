/*
 * Minimal base for row holders that keeps the row view it was created for, so subclasses can find
 * and cache child views from it.
 */
package sk.nornero.callme.abs.adapters;

import android.support.annotation.NonNull;
import android.view.View;

public abstract class AbsViewHolder {

    protected final View mItemView;

    public AbsViewHolder(@NonNull View itemView) {
        mItemView = itemView;
    }


}
