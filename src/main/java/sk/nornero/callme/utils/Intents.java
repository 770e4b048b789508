/*
 * Builds a view intent for a URL, to be opened by whichever app handles it.
 */
package sk.nornero.callme.utils;

import android.content.Intent;
import android.net.Uri;

public final class Intents {

    public static Intent getWebIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
