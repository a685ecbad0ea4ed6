/*
 * Stand-in for the maker's commons library (not served by any registry): only the settings
 * members this app calls, kept in the app's preferences.
 */
package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class CommonSettings {
    private static final String PREFS = "common_settings";
    private static final String KEY_PRO = "pro";

    private CommonSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isPro(Context context) {
        return prefs(context).getBoolean(KEY_PRO, false);
    }

    public static void setPro(Context context, boolean pro) {
        prefs(context).edit().putBoolean(KEY_PRO, pro).apply();
    }
}
