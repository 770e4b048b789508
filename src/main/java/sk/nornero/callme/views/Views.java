/*
 * Static helpers that apply setEnabled or clearFocus to any number of views in one call; null
 * entries are skipped, so callers can pass views that may not exist in the current layout.
 */
package sk.nornero.callme.views;

import android.view.View;

public final class Views {

    public static void setEnabled(boolean enabled, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    public static void clearFocus(View... views) {
        for (View view : views) {
            if (view != null) {
                view.clearFocus();
            }
        }
    }
}
