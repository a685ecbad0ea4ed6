/*
 * Declares the settings the app reads to turn optional features on or off, such as the changelog,
 * rating, feedback, homepage, language, pro licensing and AdMob ad unit IDs. Two of these
 * settings, nav-drawer mode and dark theme, can also be written back.
 */
package com.pririrex.livewalls.config;

public interface IConfig {
    boolean changelogEnabled();

    boolean rateThisAppEnabled();
    boolean feedbackEnabled();
    String feedbackSubjectLine();
    String feedbackEmail();

    boolean homepageEnabled();
    boolean languageEnabled();

    boolean navDrawerModeEnabled();
    boolean navDrawerModeAllowSwitch();
    /**
     * Setter paired with the getter above; the two share a name and differ only by the boolean
     * parameter.
     */
    void navDrawerModeEnabled(boolean value);

    boolean persistSelectedPage();

    boolean darkThemeDefault();
    boolean allowThemeSwitching();
    boolean darkTheme();
    /**
     * Writes the value that darkTheme() reads, in the same way as the nav-drawer pair.
     */
    void darkTheme(boolean value);

    boolean proAvailable();
    String proProductId();
    String proLicenseKey();

    String googleAdMobBannerAdUnitId();
    String googleAdMobInterstitialAdUnitId();
    String googleAdMobPublisherId();
}
