package util;

import android.widget.Toast;

/**
 * Shows a message to the user.
 */
public class Toasts {
    public static void show(String text) {
        Toast.makeText(CurrentApplication.get(), text, Toast.LENGTH_SHORT).show();
    }
}
