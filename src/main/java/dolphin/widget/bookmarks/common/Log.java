/*
 * Routes logcat and toast output through the sLogOn switch; setting it to false silences both d
 * and show.
 */
package dolphin.widget.bookmarks.common;

import android.content.Context;
import android.widget.Toast;

public class Log {
    /**
     * While this is true, each d call writes to logcat and each show call displays a short toast.
     */
    public static final boolean sLogOn = true;

    /** Send a DEBUG log message. */
    public static final void d(String tag, String message) {
        if (sLogOn)
            android.util.Log.d(tag, message);
    }

    public static final void show(Context context, String message) {
        if (sLogOn) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
