/*
 * Stand-in for Google Play's billing library (com.android.billingclient:billing), whose client
 * needs the Play Store's billing service on the device. It answers like a store on the device:
 * setup fails with BILLING_UNAVAILABLE unless the Play Store package is installed; details are
 * given for the in-app products asked for; a billing flow answers unpaid (USER_CANCELED). Only a
 * test's own call to payNextFlow() makes the next flow pay; the store then keeps the purchase
 * as owned. Results arrive on the main looper, as the real client's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String STORE_PACKAGE = "com.android.vending";

    /** The store's side, shared by every client on the device: owned purchases by product id. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean payNextFlow;
    private static int purchaseCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean ended;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** For tests only: the next billing flow pays instead of answering unpaid. */
    public static void payNextFlow() {
        payNextFlow = true;
    }

    /** For tests only: the store forgets its purchases, as on a new device. */
    public static void resetStore() {
        owned.clear();
        payNextFlow = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        boolean storeInstalled;
        try {
            storeInstalled = context.getPackageManager().getApplicationInfo(STORE_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            storeInstalled = false;
        }
        BillingResult result = storeInstalled
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        ready = storeInstalled;
        post(() -> stateListener.onBillingSetupFinished(result));
    }

    public boolean isReady() {
        return ready && !ended;
    }

    public void endConnection() {
        ended = true;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (ProductType.INAPP.equals(product.productType)) {
                details.add(new ProductDetails(product.productId));
            }
        }
        BillingResult result = result(isReady());
        post(() -> responseListener.onProductDetailsResponse(result, new QueryProductDetailsResult(details)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return result(false);
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!payNextFlow) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Payment not completed"), null));
            return result(true);
        }
        payNextFlow = false;
        Purchase purchase = new Purchase(productId, "purchase-" + (++purchaseCount), false);
        owned.put(productId, purchase);
        post(() -> listener.onPurchasesUpdated(result(true), Collections.singletonList(purchase)));
        return result(true);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // The product type in params is ignored: every owned purchase is returned, where the real
        // client returns only purchases of the type asked for.
        List<Purchase> purchases = new ArrayList<>(owned.values());
        BillingResult result = result(isReady());
        post(() -> responseListener.onQueryPurchasesResponse(result, purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
            if (entry.getValue().getPurchaseToken().equals(params.purchaseToken)) {
                entry.setValue(new Purchase(entry.getKey(), params.purchaseToken, true));
                code = BillingResponseCode.OK;
            }
        }
        BillingResult result = new BillingResult(code, "");
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult result(boolean ok) {
        return ok ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    /** A client whose connection was ended delivers nothing more. */
    private void post(Runnable callback) {
        mainHandler.post(() -> {
            if (!ended) callback.run();
        });
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored, and this stub never makes a pending purchase, unlike the real
         * client, which can report purchases as pending.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * This is ignored: the stub never disconnects, whereas the real client then reconnects by
         * itself.
         */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
