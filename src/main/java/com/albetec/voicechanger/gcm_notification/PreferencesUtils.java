/*
 * Reads and writes strings in one private preferences file, voicechanger_prefs.
 */
package com.albetec.voicechanger.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    private final SharedPreferences prefs;

    private PreferencesUtils(Context context) {
        prefs = context.getSharedPreferences("voicechanger_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but all of them open the same named file, so a value written
     * through one is read through another.
     */
    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    /** An unset key reads as "". */
    public String getPrefString(String key) {
        return prefs.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // commit writes synchronously before returning.
        prefs.edit().putString(key, value).commit();
    }
}
