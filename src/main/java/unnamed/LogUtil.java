/*
 * Writes debug messages to the Android log under the tag Config.
 */
package unnamed;

import android.util.Log;

public class LogUtil {
    public static void log(String message) {
        Log.d("Config", message);
    }
}
