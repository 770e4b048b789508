/*
 * A TextView subclass whose three constructors pass their arguments unchanged to the matching
 * TextView constructors, so it adds no behaviour of its own, including when inflated from XML with
 * attributes.
 */
package sk.nornero.callme.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
