/*
 * Thin static wrappers over Android's Log at debug, info, warn and error levels under a caller's
 * tag; record logs at info under the tag "Record".
 */
package unnamed;

import android.util.Log;

public final class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void record(String msg) {
        Log.i("Record", msg);
    }
}
