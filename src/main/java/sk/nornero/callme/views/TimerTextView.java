package sk.nornero.callme.views;

import android.content.Context;
import android.support.annotation.NonNull;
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
        post(this);
    }

    public void stop() {
        removeCallbacks(this);
    }

    @Override
    public void run() {
        setText(parseTime(System.currentTimeMillis() - mStartTime));
        postDelayed(this, TIME_REFRESH);
    }

    @NonNull
    private static String parseTime(final long diff) {
        return (3600000L > diff ? FORMAT_MIN : FORMAT_HOUR).format(new Date(diff));
    }
}
