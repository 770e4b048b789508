/*
 * Reads an object from a cursor row and writes it as ContentValues.
 */
package sk.nornero.callme.data;

import android.content.ContentValues;
import android.database.Cursor;

public interface IDAO {
    void bind(Cursor cursor);

    ContentValues getContentValues();
}
