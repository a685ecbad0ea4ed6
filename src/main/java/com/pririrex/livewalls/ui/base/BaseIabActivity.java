/*
 * Shared base of the screens: it applies the light or dark theme from Config before the window is
 * built, installs the subclass's toolbar as action bar whenever content is set, and owns a billing
 * helper when pro is available. Billing callbacks run in a chain: initialisation triggers a
 * restore, the restored state of the pro product is stored through setPro, and a new purchase
 * stores pro directly. Subclasses learn of real changes through onProChanged.
 */
package com.pririrex.livewalls.ui.base;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pririrex.libs.commons.utils.CommonSettings;
import com.pririrex.livewalls.R;
import com.pririrex.livewalls.billing.BillingHandler;
import com.pririrex.livewalls.billing.BillingHelper;
import com.pririrex.livewalls.billing.BillingHelperImpl;
import com.pririrex.livewalls.config.Config;

/**
 * Base of the app's screens: theme, toolbar, and the in-app billing that grants pro.
 */
public abstract class BaseIabActivity extends AppCompatActivity implements BillingHandler {
    private static final String TAG = "BaseIabActivity";

    /**
     * Null when pro is unavailable or after onDestroy, so callers of getBilling() must check it.
     */
    private BillingHelper mBilling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate so the theme applies to the views the activity creates.
        setTheme(getCurrentTheme());
        super.onCreate(savedInstanceState);
        if (Config.get().proAvailable()) {
            mBilling = new BillingHelperImpl(this, new String[]{Config.get().proProductId()}, this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    protected void onDestroy() {
        if (mBilling != null) {
            mBilling.release();
            mBilling = null;
        }
        super.onDestroy();
    }

    public BillingHelper getBilling() {
        return mBilling;
    }

    public abstract Toolbar getToolbar();

    protected int getCurrentTheme() {
        return Config.get().darkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme;
    }

    /** Called once for each change of the saved pro state. */
    protected void onProChanged(boolean pro) {
    }

    private void setPro(boolean pro) {
        // Example: with true stored and true restored it returns here and onProChanged is not
        // called; with false stored and true restored it saves true and calls onProChanged once.
        if (CommonSettings.isPro(this) == pro) return;
        CommonSettings.setPro(this, pro);
        onProChanged(pro);
    }

    @Override
    public void onBillingInitialized() {
        if (mBilling != null) {
            mBilling.restorePurchases();
        }
    }

    @Override
    public void onPurchasesRestored() {
        if (mBilling != null) {
            setPro(mBilling.isPurchased(Config.get().proProductId()));
        }
    }

    @Override
    public void onProductPurchased(String productId) {
        setPro(true);
    }

    @Override
    public void onBillingError(Throwable error) {
        Log.w(TAG, "Billing error", error);
    }
}
