/*
 * Wraps a private SharedPreferences file named after this class, storing the filter value and
 * letting callers watch it change.
 */
package sk.nornero.callme.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

    public static final String PROPERTY_FILTER = "filter";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Prefs.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static void clear(Context context) {
        // commit writes synchronously; after clear, getFilter returns its default again.
        getSharedPreferences(context).edit().clear().commit();
    }

    public static void setFilter(Context context, int filter) {
        getSharedPreferences(context).edit().putInt(PROPERTY_FILTER, filter).commit();
    }

    public static int getFilter(Context context) {
        // Defaults to 1 when no filter has been saved.
        return getSharedPreferences(context).getInt(PROPERTY_FILTER, 1);
    }

    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Listeners are registered on the same file, so they see both setFilter and clear.
        getSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
