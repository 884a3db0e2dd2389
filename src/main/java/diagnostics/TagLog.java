package diagnostics;

import android.util.Log;

/**
 * Tagged messages to Android's log.
 */
public class TagLog {
    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
