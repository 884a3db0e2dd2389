package util;

import android.app.Application;

/**
 * The running Application, found through the framework's ActivityThread.
 */
public class CurrentApplication {
    public static Application get() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
