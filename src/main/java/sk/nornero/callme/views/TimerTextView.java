/*
 * Shows the time elapsed since start() and refreshes it about once a second by posting itself to
 * the view's message queue. Each run reposts itself until stop() removes the pending callback.
 */
package sk.nornero.callme.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimerTextView extends FontTextView implements Runnable {
    private static final int TIME_REFRESH = 1000;
    private static final SimpleDateFormat FORMAT_MIN = new SimpleDateFormat("mm:ss");
    private static final SimpleDateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm:ss");
    static {
        // The elapsed time is formatted as a date at the epoch, so the zone must be UTC.
        FORMAT_MIN.setTimeZone(TimeZone.getTimeZone("UTC"));
        FORMAT_HOUR.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private long mStartTime;

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void start() {
        mStartTime = System.currentTimeMillis();
        // post queues the first run on the view's UI thread, where setText must happen.
        post(this);
    }

    public void stop() {
        removeCallbacks(this);
    }

    @Override
    public void run() {
        setText(formatElapsed(System.currentTimeMillis() - mStartTime));
        postDelayed(this, TIME_REFRESH);
    }

    /**
     * Under one hour only minutes and seconds are shown: 59,000 ms gives "00:59", while 3,725,000
     * ms is past 3,600,000 and gives "01:02:05".
     */
    @NonNull
    private static String formatElapsed(final long elapsedMillis) {
        return (DateUtils.HOUR_IN_MILLIS > elapsedMillis ? FORMAT_MIN : FORMAT_HOUR).format(new Date(elapsedMillis));
    }
}
