/*
 * Thin static wrappers over one private SharedPreferences file named by NAME. Every write goes
 * through edit() and apply(), so later reads see it at once while it reaches disk in the
 * background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, where the ad configuration lands.
 */
public class Prefs {
    /**
     * ConfigTest opens the same file by this name to check what the parser stored.
     */
    public static final String NAME = "config";

    private static SharedPreferences of(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key is unset.
     */
    public static String getString(Context context, String key) {
        return of(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        of(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        of(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        of(context).edit().putInt(key, value).apply();
    }
}
