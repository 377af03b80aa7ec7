/*
 * Static helpers that read and write single values in SharedPreferences. Most use the fixed file
 * "screen_off_shared" and write with apply, which returns before the disk write finishes.
 * editSharedPreferences and the two Another methods take the file name from the caller. The
 * Another pair opens that file with MODE_MULTI_PROCESS and writes with commit, which blocks until
 * the value is stored. Reads return defaultValue when the key is absent.
 */
package screenoff.tmd.unity;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtility {

    private static String shared_name = "screen_off_shared";

    /**
     * Unlike the other writers, this one targets the file named by preferencesName rather than
     * shared_name.
     */
    public static void editSharedPreferences(Context context, String preferencesName, String key, String value) {

        SharedPreferences sharedPref = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();

    }

    public static String getStringPreferences(String key, String defaultValue, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
        return sharedPref.getString(key, defaultValue);
    }

    /**
     * As with SharedPreferences, this throws ClassCastException if the key was stored with a
     * non-int type.
     */
    public static int getIntPreferences(String key, int defaultValue, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
        return sharedPref.getInt(key, defaultValue);
    }

    public static boolean getBooleanPreferences(String key, boolean defaultValue, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(key, defaultValue);
    }

    /**
     * The three savePreferences overloads differ only in value type; each opens the fixed file,
     * puts one key and applies.
     */
    public static void savePreferences(String key, boolean value, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();

    }

    public static void savePreferences(String key, String value, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();

    }

    public static void savePreferences(String key, int value, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();

    }

    /**
     * The shared_name parameter hides the field, so this writes to the caller's file and not to
     * "screen_off_shared".
     */
    public static void saveAnotherPreferences(String key, String value, Context context, String shared_name) {

        SharedPreferences sharedPref = context.getSharedPreferences(shared_name,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();

    }

    /**
     * Reads from the caller-named file with the same flags as saveAnotherPreferences, so it pairs
     * with that method rather than with savePreferences.
     */
    public static String getStringAnotherPreferences(String key, String defaultValue, Context context, String shared_name) {

        SharedPreferences sharedPref = context.getSharedPreferences(shared_name,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPref.getString(key, defaultValue);
    }
}
