/*
 * Tests the wallpaper preview screen and the pro upgrade under Robolectric, with a BillingClient
 * whose billing flow answers unpaid unless payNextFlow() was called just before. Each test opens
 * the preview for a card, acts on it and then drains the main looper, because billing results and
 * layout are posted there and are not seen until idle() runs. Which packages are installed decides
 * the billing outcome: with none, the app shows a dialog; with Play services only, setup fails;
 * with both, flows reach the store. CommonSettings.isPro and the toasts are read afterwards to
 * tell what the app did.
 */
package com.pririrex.livewalls;

import static com.pririrex.livewalls.TestSupport.app;
import static com.pririrex.livewalls.TestSupport.idle;
import static com.pririrex.livewalls.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.exoplayer2.ui.PlayerView;
import com.android.billingclient.api.BillingClient;
import com.pririrex.libs.commons.utils.CommonSettings;
import com.pririrex.livewalls.billing.BillingHandler;
import com.pririrex.livewalls.billing.BillingHelperImpl;
import com.pririrex.livewalls.util.LiveWallpaper;
import com.pririrex.livewalls.util.LiveWallpaperUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7, 8, 9: the preview screen, the upgrade to pro, restoring purchases. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndBillingTest {

    @Before
    public void setUp() {
        // Without this, the cached cards and the store's owned purchases would carry over between
        // tests, so a purchase paid in one test would be restored as owned in the next.
        TestSupport.newProcess();
    }

    /**
     * The index follows the list order Ocean, Forest, Sunset, Aurora, Lava, so card(3) is Aurora,
     * the first pro card.
     */
    private static LiveWallpaper card(int position) {
        return LiveWallpaperUtils.getCards(app()).get(position);
    }

    /**
     * setup() runs the activity up to resumed; the idle() that follows lets the posted billing
     * setup result and the first layout happen before the caller asserts anything.
     */
    private static WallpaperPreviewActivity preview(LiveWallpaper card) {
        ActivityController<WallpaperPreviewActivity> controller = Robolectric.buildActivity(
                WallpaperPreviewActivity.class, WallpaperPreviewActivity.newIntent(app(), card)).setup();
        idle();
        return controller.get();
    }

    private static void tapGoPro(Activity activity) {
        activity.findViewById(R.id.goProButton).performClick();
        // The billing flow answers through the main looper, so the toast and the pro flag are set
        // only after this idle().
        idle();
    }

    /**
     * The state every outcome must return the button to: shown, enabled and with the billing
     * progress bar hidden again.
     */
    private static boolean goProUsable(Activity activity) {
        View button = activity.findViewById(R.id.goProButton);
        return button.getVisibility() == View.VISIBLE && button.isEnabled()
                && activity.findViewById(R.id.progressBarBilling).getVisibility() == View.GONE;
    }

    @Test
    public void previewPlaysTheCardAndSlidesThePanel() {
        WallpaperPreviewActivity activity = preview(card(3));
        PlayerView playerView = activity.findViewById(R.id.playerView);
        assertEquals(Uri.parse("file:///android_asset/videos/aurora.mp4"),
                playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri);
        assertTrue(playerView.getPlayer().getPlayWhenReady());

        View panel = activity.findViewById(R.id.bottomPanel);
        ((CheckBox) activity.findViewById(R.id.previewCheckBox)).setChecked(true);
        // Advancing the clock a second lets the slide finish; checking the box moves the panel
        // down by its own height, and unchecking it moves it back to 0, each within half a pixel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(panel.getMeasuredHeight(), panel.getTranslationY(), 0.5f);
        // Guards the previous assertion, which a panel of height 0 would pass without moving.
        assertTrue(panel.getMeasuredHeight() > 0);
        ((CheckBox) activity.findViewById(R.id.previewCheckBox)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, panel.getTranslationY(), 0.5f);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewClosesWithoutAPlayableCard() {
        // Started with no intent extras there is no card, and the activity finishes from setup.
        WallpaperPreviewActivity noCard = Robolectric.buildActivity(WallpaperPreviewActivity.class).setup().get();
        assertTrue(noCard.isFinishing());
        // This class's setUp does not register the provider, so it is done here; gone.mp4 has no
        // file in the cache dir, so opening it throws FileNotFoundException.
        Robolectric.setupContentProvider(WallpaperListTest.VideoProvider.class, "test.videos");
        Uri gone = Uri.parse("content://test.videos/gone.mp4");
        assertTrue(preview(new LiveWallpaper("Gone", gone.toString(), gone, LiveWallpaper.Type.EXTERNAL, null, false)).isFinishing());
    }

    @Test
    public void unpaidUpgradeLeavesTheButtonUsable() {
        // With both packages installed, setup succeeds, and without payNextFlow the flow answers
        // USER_CANCELED with "Payment not completed", which the toast shows after its own prefix.
        TestSupport.installPlay();
        WallpaperPreviewActivity activity = preview(card(3));
        tapGoPro(activity);
        assertEquals("Error: Purchase update failed: Payment not completed", toast());
        assertTrue(goProUsable(activity));
        assertFalse(CommonSettings.isPro(app()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidUpgradeGrantsProAndTheListOffersApply() {
        TestSupport.installPlay();
        WallpaperPreviewActivity activity = preview(card(3));
        // Must come before the tap: it makes only the next flow pay, and that purchase is then
        // kept by the store as owned.
        BillingClient.payNextFlow();
        tapGoPro(activity);
        assertTrue(CommonSettings.isPro(app()));
        assertEquals(app().getString(R.string.thank_you_purchase), toast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        Activity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        // Once pro, the list offers Apply on the pro cards, so no row carries the "Preview" text
        // any more.
        assertFalse(TestSupport.texts(main.getWindow().getDecorView()).contains("Preview"));
    }

    @Test
    public void withoutPlayServicesTheDialogShowsAndNothingIsBought() {
        WallpaperPreviewActivity activity = preview(card(3));
        // Even with a paying flow armed, nothing is bought, because without Play services the tap
        // ends at the dialog.
        BillingClient.payNextFlow();
        tapGoPro(activity);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(goProUsable(activity));
        assertFalse(CommonSettings.isPro(app()));
    }

    /** Play services but no Play Store: billing setup fails, and the retry reports it. */
    @Test
    public void unavailableBillingIsReported() {
        // Only Play services is installed, not the Play Store package, so the connection answers
        // BILLING_UNAVAILABLE as soon as the preview opens.
        shadowOf(app().getPackageManager()).installPackage(TestSupport.packageInfo("com.google.android.gms"));
        WallpaperPreviewActivity activity = preview(card(3));
        assertEquals("Error: Connection failed: Billing service unavailable on device.", toast());
        tapGoPro(activity);
        // Two seconds of clock are needed before the retry's failure toast is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Billing initialization failed", toast());
        assertTrue(goProUsable(activity));
    }

    @Test
    public void ownedPurchaseIsRestoredAtStart() {
        TestSupport.installPlay();
        BillingClient.payNextFlow();
        tapGoPro(preview(card(3)));
        // Clearing only the local flag keeps the store's owned purchase, since newProcess is not
        // called; starting MainActivity must then restore pro from the store.
        CommonSettings.setPro(app(), false);

        Robolectric.setupActivity(MainActivity.class);
        idle();
        assertTrue(CommonSettings.isPro(app()));
    }

    @Test
    public void billingWithNoProductsNeverInitializes() {
        TestSupport.installPlay();
        List<String> events = new ArrayList<>();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Only blank product ids are given; the helper must still report initialized, return no
        // details for pro_upgrade and call none of the handler's methods.
        BillingHelperImpl billing = new BillingHelperImpl(activity, new String[]{" ", ""}, new BillingHandler() {
            public void onBillingInitialized() { events.add("initialized"); }
            public void onProductPurchased(String productId) { events.add("purchased"); }
            public void onPurchasesRestored() { events.add("restored"); }
            public void onBillingError(Throwable error) { events.add("error"); }
        });
        billing.init();
        idle();
        assertTrue(billing.isInitialized());
        assertNull(billing.getProductDetails("pro_upgrade"));
        assertTrue(events.isEmpty());
    }
}
