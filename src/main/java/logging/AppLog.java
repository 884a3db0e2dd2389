package logging;

import android.util.Log;

/**
 * Messages to Android's log under the app's tag.
 */
public class AppLog {
    public static final String TAG = "App";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
