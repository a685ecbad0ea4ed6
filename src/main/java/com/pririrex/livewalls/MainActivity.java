/*
 * Builds the launcher screen as a pager whose first page is the wallpaper list and, when Config
 * enables the homepage, a second banners page; the toolbar title follows the selected page.
 * Billing is started through the base class so owned purchases are restored, and a change of pro
 * state rebinds the list so pro cards update. showChangelogIfNecessary compares the app's version
 * code with the one kept in private preferences and shows the changelog list in a dialog only when
 * they differ.
 */
package com.pririrex.livewalls;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pririrex.livewalls.adapters.BulletPointListViewAdapter;
import com.pririrex.livewalls.adapters.MainPagerAdapter;
import com.pririrex.livewalls.config.Config;
import com.pririrex.livewalls.fragments.HomeBannersFragment;
import com.pririrex.livewalls.fragments.HomeFragment;
import com.pririrex.livewalls.ui.base.BaseIabActivity;
import com.pririrex.livewalls.util.PagesBuilder;

/**
 * Launcher screen: the wallpaper list page and, when enabled, the home banners page.
 */
public class MainActivity extends BaseIabActivity {
    private static final String CHANGELOG_PREF = "changelog";
    private static final String SHOWN_VERSION_KEY = "shownVersion";

    /**
     * Pages are added in pager order, so position 0 is always the wallpaper list.
     */
    private PagesBuilder mPages;
    private HomeFragment mHomeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mHomeFragment = new HomeFragment();
        mPages = new PagesBuilder().add(mHomeFragment);
        if (Config.get().homepageEnabled()) {
            mPages.add(new HomeBannersFragment());
        }

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), mPages));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle(mPages.get(position).fragment.getTitle());
            }
        });
        // The listener runs only when the page changes, so the first page's title is set here by
        // hand.
        setTitle(mPages.get(0).fragment.getTitle());

        // Owned purchases are restored once billing is up.
        if (getBilling() != null) {
            getBilling().init();
        }
    }

    @Override
    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected void onProChanged(boolean pro) {
        // Reached only when the stored pro flag really changed; rebinding lets every row re-read
        // pro state.
        mHomeFragment.refresh();
    }

    /**
     * Shows the changelog once per app version, when the changelog is enabled.
     */
    public void showChangelogIfNecessary() {
        if (!Config.get().changelogEnabled()) return;
        int version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info there is no version to compare, so nothing is shown.
            return;
        }
        SharedPreferences prefs = getSharedPreferences(CHANGELOG_PREF, MODE_PRIVATE);
        // The -1 default differs from any non-negative version code, so a first run shows the
        // dialog; with 5 stored and 6 installed it shows once and 6 is stored.
        if (prefs.getInt(SHOWN_VERSION_KEY, -1) == version) return;
        // Stored before the dialog appears, so this version never offers it again, even if the
        // user leaves without pressing OK.
        prefs.edit().putInt(SHOWN_VERSION_KEY, version).apply();

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new BulletPointListViewAdapter(this, R.array.changelog));
        new AlertDialog.Builder(this)
                .setTitle(R.string.changelog)
                .setView(list)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
