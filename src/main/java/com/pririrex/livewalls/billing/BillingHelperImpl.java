/*
 * Implements the billing helper on Google Play Billing. init connects the client, and a successful
 * connection queries details for the configured in-app products; only once those load is the
 * handler told that billing is initialized. Purchases arrive either live through the client's
 * listener or from restorePurchases, and both paths go through onPurchasesUpdated, which
 * acknowledges new purchases and caches the purchased ones that isPurchased reads. Errors are
 * logged and forwarded to the handler as exceptions. init must not follow release, since release
 * nulls the client and only the constructor builds one.
 */
package com.pririrex.livewalls.billing;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingHelperImpl extends BillingHelper {
    private static final String TAG = "BillingHelper";

    /**
     * Built once in the constructor; release ends and clears it, and only isAvailable and release
     * check it for null.
     */
    private BillingClient mBillingClient;
    private BillingConnectionListener mConnectionListener;

    /**
     * isServiceConnected turns true only after a successful setup and false on disconnect or
     * release; isConnecting keeps init from starting a second connection while one is pending.
     */
    private boolean isServiceConnected = false;
    private boolean isConnecting = false;

    /**
     * Replaced wholesale by each successful details query; a failed or empty query keeps the
     * previous contents.
     */
    private final List<ProductDetails> cachedProductDetails = new ArrayList<>();
    /**
     * Holds only PURCHASED entries from the latest OK update and is cleared at the start of each,
     * so a live update carrying one purchase replaces whatever a restore had cached.
     */
    private final List<Purchase> cachedPurchases = new ArrayList<>();
    public BillingHelperImpl(
            Activity context,
            String[] productIds,
            BillingHandler handler
    ) {
        super(context, productIds, handler);
        initializeBillingClient();
    }
    private void initializeBillingClient() {
        // Updates from the client come in flagged as live, so they reach onProductPurchased;
        // pending one-time purchases are allowed.
        mBillingClient = BillingClient.newBuilder(mContext)
                .setListener((result, purchases) -> onPurchasesUpdated(result, purchases, true))
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .enableAutoServiceReconnection()
                .build();
    }
    // ============== INITIALIZATION ==============
    @Override
    public void init() {
        // A repeated call is ignored, so the delayed retry and a caller's own call cannot open two
        // connections.
        if (isServiceConnected || isConnecting) {
            Log.d(TAG, "Already connected or connecting");
            return;
        }
        isConnecting = true;

        Log.d(TAG, "Starting billing connection...");

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Cleared for both outcomes; a failed setup leaves isServiceConnected false and
                // schedules no retry here.
                isConnecting = false;

                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    Log.d(TAG, "Billing connected successfully");

                    // The handler hears onBillingInitialized only after this query returns at
                    // least one product, not at connection time.
                    queryProductDetails();
                } else {
                    handleBillingError("Connection failed: " + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Service disconnected");
                isConnecting = false;
                isServiceConnected = false;
                // The posted callback reads the flag when it runs, so listeners hear
                // onDisconnected unless a reconnect finished in between.
                notifyConnectionChanged();

                // Retry connection after delay
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Runs on the main looper one second later; init returns at once if a
                    // connection is back or in progress by then.
                    init();
                }, 1000);
            }
        });
    }

    // ============== QUERY PRODUCTS ==============
    private void queryProductDetails() {
        // With no ids configured nothing is queried, so the handler never hears
        // onBillingInitialized.
        if (mInAppList.isEmpty()) {
            Log.e(TAG, "No products configured to query!");
            return;
        }

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for (String productId : mInAppList) {
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }

        Log.d(TAG, "Querying products: " + mInAppList);

        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(
                    BillingResult result,
                    @NonNull QueryProductDetailsResult queryResult
            ) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    List<ProductDetails> detailsList = queryResult.getProductDetailsList();

                    // An OK answer with a null or empty list is reported as an error and leaves
                    // the old cache in place.
                    if (detailsList != null && !detailsList.isEmpty()) {
                        cachedProductDetails.clear();
                        cachedProductDetails.addAll(detailsList);

                        Log.d(TAG, "Loaded " + detailsList.size() + " products");

                        if (mBillingHandler != null) {
                            mBillingHandler.onBillingInitialized();
                        }
                    } else {
                        handleBillingError("No products available");
                    }
                } else {
                    handleBillingError("Query failed: " + result.getDebugMessage());
                }
            }
        });
    }


    // ============== LIFECYCLE ==============
    @Override
    public void release() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

        isServiceConnected = false;
        isConnecting = false;
        cachedProductDetails.clear();
        cachedPurchases.clear();
        mConnectionListener = null;
    }

    @Override
    public boolean isAvailable() {
        // Asks the client itself, whereas isInitialized reports this class's flag from the setup
        // callback.
        return mBillingClient != null && mBillingClient.isReady();
    }

    @Override
    public boolean isInitialized() {
        return isServiceConnected;
    }

    @Override
    public boolean isConnecting() {
        return isConnecting ;
    }

    @Override
    public void setConnectionListener(BillingConnectionListener listener) {
        this.mConnectionListener = listener;
        // A newly set listener is told the current state straight away.
        notifyConnectionChanged();
    }

    private void notifyConnectionChanged() {
        if (mConnectionListener != null) {
            // Posted to the main looper so the listener runs on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isServiceConnected) {
                    mConnectionListener.onConnected();
                } else {
                    mConnectionListener.onDisconnected();
                }
            });
        }
    }

    // ============== GET PRODUCT INFO ==============
    @Override
    public ProductDetails getProductDetails(String productId) {
        // Searches only the cache filled by queryProductDetails, so it returns null for unknown
        // ids and for every id before that query succeeds.
        if (productId == null) return null;

        for (ProductDetails details : cachedProductDetails) {
            if (productId.equals(details.getProductId())) {
                return details;
            }
        }

        return null;
    }

    @Override
    public boolean isPurchased(String productId) {
        // Reads the cache of the last OK purchase update, so it stays false until a purchase is
        // made or restorePurchases has run; a product counts if any cached purchase lists it.
        for (Purchase purchase : cachedPurchases) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    // ============== PURCHASE FLOW ==============
    @Override
    public void startPayment(Activity activity, String productId) {
        if (activity == null || activity.isFinishing()) {
            handleBillingError("Invalid activity");
            return;
        }

        ProductDetails details = getProductDetails(productId);

        // Payment needs details from a successful query, so it fails until init has connected and
        // loaded products.
        if (details == null) {
            handleBillingError("Product not loaded: " + productId);
            return;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details)
                                        .build()
                        )
                )
                .build();

        BillingResult result = mBillingClient.launchBillingFlow(activity, params);

        // Only a failure to launch is reported here; the outcome arrives later through the
        // listener set in initializeBillingClient.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            handleBillingError("Payment failed: " + result.getDebugMessage());
        }
    }

    // ============== RESTORE PURCHASES ==============
    @Override
    public void restorePurchases() {
        // Does nothing, with no callback, until setup has succeeded.
        if (!isServiceConnected) return;

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        mBillingClient.queryPurchasesAsync(params, (result, purchases) -> {
            // A failed query is dropped without calling onBillingError or onPurchasesRestored.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                // Passed as not live, so restored purchases refill the cache and get acknowledged
                // without being announced one by one.
                onPurchasesUpdated(result, purchases, false);

                if (mBillingHandler != null) {
                    mBillingHandler.onPurchasesRestored();
                }
            }
        });
    }

    // ============== HANDLE PURCHASE UPDATES ==============
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases, boolean live) {
        // Any non-OK result, including the user cancelling the purchase screen, reaches the
        // handler as an error.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            cachedPurchases.clear();

            // Pending purchases are neither cached nor acknowledged until an update shows them
            // purchased.
            for (Purchase purchase : purchases) {
                // Only handle purchased items
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Acknowledge if needed
                    if (!purchase.isAcknowledged()) {
                        // Acknowledgement is asynchronous; the purchase is cached at once whether
                        // or not it later succeeds.
                        acknowledgePurchase(purchase);
                    }

                    cachedPurchases.add(purchase);
                    // Only a purchase just made reaches onProductPurchased; restored ones are
                    // reported through onPurchasesRestored.
                    if (live && mBillingHandler != null) {
                        for (String productId : purchase.getProducts()) {
                            mBillingHandler.onProductPurchased(productId);
                        }
                    }
                }
            }
        } else {
            handleBillingError("Purchase update failed: " + result.getDebugMessage());
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // A failed acknowledgement is only logged, but a later restore sees the purchase still
        // unacknowledged and tries again.
        mBillingClient.acknowledgePurchase(params, result -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Failed to acknowledge purchase: " + result.getDebugMessage());
            }
        });
    }

    // ============== ERROR HANDLING ==============
    private void handleBillingError(String error) {
        Log.e(TAG, error);

        if (mBillingHandler != null) {
            mBillingHandler.onBillingError(new Exception(error));
        }
    }

    private boolean isDebugBuild() {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), 0
            );
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            Log.e(TAG, "Debug check failed", e);
            return false;
        }
    }
}
