/*
 * Static helpers that store and read string values in the private shared-preferences file named
 * SMS. They go through AppController.context, so AppController.onCreate must have run before any
 * call.
 */
package ir.lanratra.lanratra.local;

import android.content.Context;
import android.content.SharedPreferences;

import ir.lanratra.lanratra.main.AppController;

public class Preference {
    public static void saveStringValue(String key, String value) {
        SharedPreferences sharedPref = AppController.context.getSharedPreferences(
                "SMS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // apply writes to disk in the background, but getStringValue sees the new value at once
        // from memory.
        editor.apply();
    }

    public static String getStringValue(String key) {
        SharedPreferences sharedPref = AppController.context.getSharedPreferences(
                "SMS", Context.MODE_PRIVATE);
        // A missing key yields the empty string rather than null.
        return sharedPref.getString(key, "");
    }
}
