/*
 * Fluent builder for ContentValues. get() starts a fresh builder, each put stores one column and
 * returns the builder, and build() hands back the values.
 */
package sk.nornero.callme.utils;

import android.content.ContentValues;
import android.support.annotation.NonNull;

public final class CvBuilder {

    public static CvBuilder get() {
        return new CvBuilder();
    }

    private CvBuilder() {
        mContentValues = new ContentValues();
    }

    private ContentValues mContentValues;

    public CvBuilder put(@NonNull String key, @NonNull String val) {
        mContentValues.put(key, val);
        return this;
    }

    public CvBuilder put(@NonNull String key, @NonNull Boolean val) {
        // Booleans are stored as 1 or 0.
        mContentValues.put(key, val ? 1 : 0);
        return this;
    }

    public CvBuilder put(@NonNull String key, @NonNull Integer val) {
        mContentValues.put(key, val);
        return this;
    }

    public CvBuilder put(@NonNull String key, @NonNull Long val) {
        mContentValues.put(key, val);
        return this;
    }

    public CvBuilder put(@NonNull String key, @NonNull Double val) {
        mContentValues.put(key, val);
        return this;
    }

    public CvBuilder put(@NonNull String key, @NonNull Enum val) {
        // Enums are stored by ordinal, so reordering an enum's constants changes what stored
        // numbers mean.
        mContentValues.put(key, val.ordinal());
        return this;
    }

    public ContentValues build() {
        // Returns the builder's own instance, so puts made after build still change it.
        return mContentValues;
    }
}
