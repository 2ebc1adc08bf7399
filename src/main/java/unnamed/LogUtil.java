/*
 * Thin static wrappers over android.util.Log, one per level, passing tag, message and an optional
 * Throwable straight through.
 */
package unnamed;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message, Throwable error) {
        Log.i(tag, message, error);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
