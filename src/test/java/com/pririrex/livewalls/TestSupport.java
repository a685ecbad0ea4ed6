package com.pririrex.livewalls;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.android.billingclient.api.BillingClient;
import com.pririrex.livewalls.util.LiveWallpaperUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the tests: a new process, Play on the device, reading the screen. */
final class TestSupport {
    private TestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's static state goes, as when the process is restarted; the store forgets too. */
    static void newProcess() {
        // These names must match the static fields of LiveWallpaperUtils; ReflectionHelpers throws
        // for a missing field.
        for (String field : new String[]{"cards", "currentWallpaperCard", "previewWallpaperCard"}) {
            ReflectionHelpers.setStaticField(LiveWallpaperUtils.class, field, null);
        }
        // This also disarms a pending payNextFlow().
        BillingClient.resetStore();
    }

    /** Installs Play services and the Play Store on the device, as the user's phone has them. */
    static void installPlay() {
        for (String pkg : new String[]{"com.google.android.gms", "com.android.vending"}) {
            shadowOf(app().getPackageManager()).installPackage(packageInfo(pkg));
        }
    }

    static PackageInfo packageInfo(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The billing stub reads getApplicationInfo(...).enabled, and a new ApplicationInfo has
        // enabled set to true.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        return info;
    }

    /** Runs what the main looper has due, a frame (layout) included. */
    static void idle() {
        // 20 ms of looper time is more than one frame interval, so a layout pass runs.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown views under root, in layout order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree. Empty texts are skipped.
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
