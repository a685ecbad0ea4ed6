/*
 * Application subclass that initialises analytics tracking and LiveWallpaper at process start.
 */
package com.pririrex.livewalls.util;

import androidx.multidex.MultiDexApplication;

public class ThemesApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Tracker.init(this);
        LiveWallpaper.init(this);
    }

}
