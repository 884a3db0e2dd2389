package ae;

import android.os.Handler;
import android.os.Looper;

/**
 * Schedulers: c is the main thread.
 */
public class a {
    public static Handler c() {
        return new Handler(Looper.getMainLooper());
    }
}
