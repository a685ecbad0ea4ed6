/*
 * Shows a full-screen preview of one live wallpaper passed in the launching intent, and offers the
 * pro upgrade from the same screen. onCreate reads the wallpaper, starts a WallpaperPlayer and
 * attaches its ExoPlayer to the view, fading out the progress indicator once the first frame
 * renders; onDestroy stops that player. The go-pro button runs a chain of checks (product id,
 * billing helper, Play services, billing readiness, product details) before it starts payment,
 * swapping the button for a spinner while billing works. The billing callbacks restore the button,
 * and a change to pro closes the screen with RESULT_OK.
 */
package com.pririrex.livewalls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pririrex.livewalls.billing.BillingHelper;
import com.pririrex.livewalls.config.Config;
import com.pririrex.livewalls.ui.base.BaseIabActivity;
import com.pririrex.livewalls.util.LiveWallpaper;
import com.pririrex.livewalls.util.WallpaperPlayer;

public class WallpaperPreviewActivity extends BaseIabActivity {

    private static final String EXTRA_WALLPAPER = "WALLPAPER_PATH";
    private static final String TAG = "WallpaperPreviewAct";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.playerView)
    PlayerView mPlayerView;
    @BindView(R.id.progress)
    View mProgress;
    @BindView(R.id.bottomPanel)
    View mBottomPanel;
    /**
     * Created in onCreate and cleared in onDestroy; it stays null when onCreate returns before
     * building it, which onDestroy checks for.
     */
    private WallpaperPlayer mPlayer;

    /**
     * The extra holds the whole Parcelable wallpaper object that onCreate reads back.
     */
    public static Intent newIntent(Context context, LiveWallpaper wallpaper) {
        Intent intent = new Intent(context, WallpaperPreviewActivity.class);
        intent.putExtra(EXTRA_WALLPAPER, wallpaper);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallpaper_preview);

        // Binding has to come after setContentView, because it looks up the toolbar, player view,
        // progress and bottom panel in the inflated layout.
        ButterKnife.bind(this);

        // Logs only whether a license key is set, never the key itself.
        Log.d(TAG, "Billing setup check - " +
                "Product ID: " + Config.get().proProductId() +
                ", License Key: " + !TextUtils.isEmpty(Config.get().proLicenseKey()) +
                ", Billing Available: " + (getBilling() != null));

        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        LiveWallpaper wallpaper = getIntent().getParcelableExtra(EXTRA_WALLPAPER);
        // A missing extra closes the screen before any player is built.
        if (wallpaper == null) {
            finish();
            return;
        }

        mPlayer = new WallpaperPlayer(this, wallpaper);
        mPlayer.start();

        // start runs before the validity check, so an invalid player is already assigned to
        // mPlayer and onDestroy still stops it after this finish.
        if (!mPlayer.isValid()) {
            finish();
            return;
        }

        ExoPlayer player = mPlayer.getPlayer();
        player.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                // The fade only changes alpha, so the progress view keeps its place in the layout
                // but becomes invisible once playback shows.
                mProgress.animate()
                        .alpha(0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .start();
            }
        });

        mPlayerView.setPlayer(player);
        // Hides playback controls so the video behaves like a wallpaper rather than a media clip.
        mPlayerView.setUseController(false);

        // Starts billing early, so a later go-pro tap is more likely to find it already
        // initialized.
        if (getBilling() != null && !getBilling().isInitialized()) {
            Log.d(TAG, "Initializing billing service");
            getBilling().init();
        }
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Toolbar getToolbar() {
        // Returns null rather than mToolbar, which onCreate installs as the support action bar
        // itself.
        return null;
    }

    @Override
    protected int getCurrentTheme() {
        return R.style.AppTheme_Dark_Preview;
    }

    @Override
    protected void onProChanged(boolean pro) {
        // Only a switch to pro acts here: the OK result tells the caller about the upgrade, and
        // losing pro does nothing.
        if (pro) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @OnCheckedChanged(R.id.previewCheckBox)
    void previewCheckBoxClick(boolean checked) {
        // Checked slides the panel down by its own measured height; unchecked brings it back to
        // translationY 0. Cancelling first stops a running slide, so a quick toggle starts from
        // wherever the panel currently is.
        if (checked) {
            mBottomPanel.animate()
                    .cancel();
            mBottomPanel.animate()
                    .translationY(mBottomPanel.getMeasuredHeight())
                    .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .start();
        } else {
            mBottomPanel.animate()
                    .cancel();
            mBottomPanel.animate()
                    .translationY(0)
                    .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .start();
        }
    }
    @OnClick(R.id.goProButton)
    void goProButtonClick() {
        // The button is hidden behind the spinner only while billing works (steps 3 and 5);
        // every other early return leaves it usable.
        String productId = Config.get().proProductId();
        BillingHelper billing = getBilling();

        // 1. Validate configuration
        if (productId == null || productId.isEmpty()) {
            Toast.makeText(this, "Product configuration error", Toast.LENGTH_LONG).show();
            return;
        }

        // 2. Validate billing initialization
        if (billing == null) {
            Log.e(TAG, "BillingHelper is null - check Config.proAvailable()");
            Toast.makeText(this, "Billing not available", Toast.LENGTH_SHORT).show();
            return;
        }

        // The helper has already shown a dialog or toast on failure, so this returns without
        // further messages.
        if (!isGooglePlayServicesAvailable()) return;

        // 3. Validate billing state
        if (!billing.isInitialized()) {
            findViewById(R.id.goProButton).setVisibility(View.GONE);
            findViewById(R.id.progressBarBilling).setVisibility(View.VISIBLE);

            // The wait below is a fixed 1000 ms check, not a callback. If billing is ready by
            // then, the whole method runs again from step 1 and goes on to steps 4 and 5;
            // otherwise the button comes back and the spinner hides.
            billing.init();

            // Check again after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (billing.isInitialized()) {
                    goProButtonClick(); // Retry purchase
                } else {
                    // Reset UI state
                    findViewById(R.id.goProButton).setVisibility(View.VISIBLE);
                    findViewById(R.id.progressBarBilling).setVisibility(View.GONE);
                    Toast.makeText(this, "Billing initialization failed", Toast.LENGTH_LONG).show();
                }
            }, 1000);
            return;
        }

        // 4. Verify product details
        if (billing.getProductDetails(productId) == null) {
            Toast.makeText(this, "Loading products...", Toast.LENGTH_SHORT).show();
            billing.init();
            return;
        }

        // 5. Start payment
        findViewById(R.id.goProButton).setVisibility(View.GONE);
        findViewById(R.id.progressBarBilling).setVisibility(View.VISIBLE);
        billing.startPayment(this, productId);
    }
    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized called");
        // Restores the button and hides the spinner left by step 3 or step 5.
        resetButtonState();
        super.onBillingInitialized();
    }

    @Override
    public void onBillingError(Throwable error) {
        Log.e(TAG, "onBillingError", error);
        // Error and success both reset the button, so a failed payment leaves it usable again.
        resetButtonState();
        Toast.makeText(this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
        super.onBillingError(error);
    }

    private void resetButtonState() {
        findViewById(R.id.goProButton).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBarBilling).setVisibility(View.GONE);
    }


    @Override
    public void onProductPurchased(String productId) {
        Log.d(TAG, "onProductPurchased: " + productId);
        // Purchases of any other product are ignored, so the base-class handling and the thank-you
        // toast run only for the configured pro product.
        if (!productId.equals(Config.get().proProductId())) return;
        super.onProductPurchased(productId);
        Toast.makeText(this, R.string.thank_you_purchase, Toast.LENGTH_SHORT).show();
    }

    private boolean isGooglePlayServicesAvailable() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // 9000 is the request code handed to the resolution dialog.
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                Toast.makeText(this, "This device is not supported", Toast.LENGTH_LONG).show();
            }
            // Both failure branches tell the user why before this returns false.
            return false;
        }
        return true;
    }
}
