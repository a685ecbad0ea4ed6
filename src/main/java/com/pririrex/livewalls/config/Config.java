/*
 * Serves the app's feature switches from the single instance returned by get(): changelog, rating,
 * homepage and pro are on, while feedback, language, page persistence and theme switching are off.
 * Only nav-drawer mode and dark theme have setters, and both are plain fields, so any change
 * returns to the default when the process restarts.
 */
package com.pririrex.livewalls.config;

/**
 * The app's settings. The two switchable values live in memory for the process.
 */
public class Config implements IConfig {
    private static final Config INSTANCE = new Config();

    private boolean navDrawerMode = false;
    /**
     * darkThemeDefault() returns a constant, so calling it during construction gives the same
     * value as any later call.
     */
    private boolean darkTheme = darkThemeDefault();

    public static Config get() {
        return INSTANCE;
    }

    @Override
    public boolean changelogEnabled() {
        return true;
    }

    @Override
    public boolean rateThisAppEnabled() {
        return true;
    }

    @Override
    public boolean feedbackEnabled() {
        return false;
    }

    @Override
    public String feedbackSubjectLine() {
        return "";
    }

    @Override
    public String feedbackEmail() {
        return "";
    }

    @Override
    public boolean homepageEnabled() {
        return true;
    }

    @Override
    public boolean languageEnabled() {
        return false;
    }

    @Override
    public boolean navDrawerModeEnabled() {
        return navDrawerMode;
    }

    @Override
    public boolean navDrawerModeAllowSwitch() {
        return false;
    }

    @Override
    public void navDrawerModeEnabled(boolean value) {
        navDrawerMode = value;
    }

    @Override
    public boolean persistSelectedPage() {
        return false;
    }

    @Override
    public boolean darkThemeDefault() {
        return false;
    }

    @Override
    public boolean allowThemeSwitching() {
        return false;
    }

    @Override
    public boolean darkTheme() {
        return darkTheme;
    }

    @Override
    public void darkTheme(boolean value) {
        darkTheme = value;
    }

    @Override
    public boolean proAvailable() {
        return true;
    }

    /**
     * The product id BaseIabActivity hands to billing and looks up among restored purchases;
     * changing it changes which purchase counts as pro.
     */
    @Override
    public String proProductId() {
        return "pro_upgrade";
    }

    /** No licence key: it stays empty. */
    @Override
    public String proLicenseKey() {
        return "";
    }

    @Override
    public String googleAdMobBannerAdUnitId() {
        return "";
    }

    @Override
    public String googleAdMobInterstitialAdUnitId() {
        return "";
    }

    @Override
    public String googleAdMobPublisherId() {
        return "";
    }
}
