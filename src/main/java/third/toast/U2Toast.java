/*
 * A toast helper that must be initialised once before any show. It keeps only the application
 * context, so no activity is held and a toast can outlive the screen that raised it.
 */
package third.toast;

import android.content.Context;
import android.widget.Toast;

/** Toasts with the application context, set once by U2Toast.init. */
public class U2Toast {
    private static Context context;

    public static void init(Context application) {
        context = application.getApplicationContext();
    }

    public void showShort(String msg) {
        // Before init, context is null and Toast.makeText throws.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLong(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
