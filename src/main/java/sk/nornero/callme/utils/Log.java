/*
 * Static logging gate over android.util.Log with one shared level. FULL passes debug messages and
 * exception traces, EXCEPTIONS passes only traces, and NONE passes neither; tags get a fixed
 * prefix.
 */
package sk.nornero.callme.utils;

public final class Log {

    private static final String TAG_PREFIX = "CallMe - ";
    private static Level sLevel = Level.NONE;

    public enum Level {
        NONE, EXCEPTIONS, FULL
    }

    public static void setLogLevel(Level l) {
        sLevel = l;
    }

    public static Level getLogLevel() {
        return sLevel;
    }

    public static void p(String tag, String msg) {
        if (sLevel == Level.FULL) {
            logd(tag, msg);
        }
    }

    public static void p(Object o, String msg) {
        // Uses the object's simple class name as the tag, so o must not be null.
        p(o.getClass().getSimpleName(), msg);
    }

    public static void p(Exception e) {
        if (sLevel == Level.EXCEPTIONS || sLevel == Level.FULL) {
            e.printStackTrace();
        }
    }

    private static void logd(String tag, String msg) {
        android.util.Log.d(TAG_PREFIX + tag, msg);
    }
}
