/*
 * Base for billing helpers. It keeps the activity, the handler that receives billing events, and
 * the cleaned list of in-app product ids. It also declares the operations a concrete helper
 * supplies: connecting, product lookup, payment, restore and release.
 */
package com.pririrex.livewalls.billing;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingHelper {
	Activity mContext;

	/** @noinspection FieldCanBeLocal*/
	List<String> mInAppList = new ArrayList<>();

	BillingHandler mBillingHandler;

	BillingHelper(
			Activity context,
			String[] productIds,
			BillingHandler handler
	) {
		this.mContext = context;
		if (productIds != null) {
			for (String inApp: productIds) {
				// Ids are trimmed and blank ones skipped, so {" a ", "  "} leaves just "a".
				if (!TextUtils.isEmpty(inApp.trim())) {
					mInAppList.add(inApp.trim());
				}
			}
		}
		mBillingHandler = handler;
	}

	/**
	 * Told when the billing connection is gained or lost.
	 */
	public interface BillingConnectionListener {
		void onConnected();
		void onDisconnected();
	}

	/**
	 * @return app debuggable status
	 */
	private boolean isDebugBuild() {
		try {
			final ApplicationInfo info = mContext.getApplicationInfo();
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			Log.e("ContentValues", "Failed to check debug status", e);
			return false;
		}
	}

	public abstract ProductDetails getProductDetails(String productId);
	public abstract void setConnectionListener(BillingConnectionListener listener);
	public abstract void startPayment(Activity context, String productId);
	public abstract void restorePurchases();
	public abstract boolean isPurchased(String productId);
	public abstract void init();
	public abstract void release();
	public abstract boolean isAvailable();
	public abstract boolean isConnecting();
	public abstract boolean isInitialized();
}
