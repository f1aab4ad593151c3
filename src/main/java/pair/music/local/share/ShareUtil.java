/*
 * Reads and writes single typed values in the app-private SharedPreferences file named by NAME.
 * Each method opens that file through the given Context on every call. Setters write through
 * apply(), which updates memory at once and saves to disk in the background without reporting
 * failure.
 */
package pair.music.local.share;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtil {
    /**
     * NAME is not final, so changing it sends every later read and write to another preferences
     * file, and values saved under the old name are no longer seen.
     */
    public static String NAME = "music";

    public static String getString(Context context, String name,String defaultValue) {
        SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent; a key stored with another type throws
        // ClassCastException.
        return spf.getString(name, defaultValue);
    }
    public static void putString(Context context, String name, String value) {
        SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.putString(name, value);
        edit.apply();
    }


    public static int getInt(Context context, String name,int defaultValue) {
        SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return spf.getInt(name, defaultValue);
    }
    public static void putInt(Context context, String name, int value) {
        SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.putInt(name, value);
        edit.apply();
    }


    public static float getFloat(Context context, String name,float defaultValue) {
        SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return spf.getFloat(name, defaultValue);
    }
    public static void putFloat(Context context, String name, float value) {
        SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.putFloat(name, value);
        edit.apply();
    }


    /**
     * The Boolean default and the Boolean value in putBoolean are unboxed to boolean, so passing
     * null throws NullPointerException.
     */
    public static Boolean getBoolean(Context context, String name,Boolean defaultValue) {
        SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return spf.getBoolean(name, defaultValue);
    }
    public static void putBoolean(Context context, String name, Boolean value) {
        SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.putBoolean(name, value);
        edit.apply();
    }
}
