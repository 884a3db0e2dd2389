package l4;

import android.app.Application;

/**
 * The running Application, found through the framework's ActivityThread.
 */
public class i1_2 {
    public static Application a() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
