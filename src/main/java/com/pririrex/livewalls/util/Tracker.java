/*
 * Thin Firebase Analytics wrapper: init stores the instance, and track normalises names before
 * logging events without parameters.
 */
package com.pririrex.livewalls.util;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Tracker {
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(@NonNull Application a) {
        // Any failure leaves the instance null, which makes later events silent no-ops.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(a);
        } catch (Exception ignored) {
        }
    }

    public static void track(@NonNull String name) {
        // Spaces become underscores and text is lowercased, so "Set Wallpaper" becomes
        // "set_wallpaper".
        name = name.replaceAll(" ", "_").toLowerCase();
        logFirebaseEvent(name, null);
    }

    private static void logFirebaseEvent(String name, Bundle params) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent(name, params);
    }
}
