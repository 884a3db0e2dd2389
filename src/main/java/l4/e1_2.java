package l4;

import android.widget.Toast;

/**
 * Shows a message to the user.
 */
public class e1_2 {
    public static void H(String text) {
        Toast.makeText(i1_2.a(), text, Toast.LENGTH_SHORT).show();
    }
}
