/*
 * Callbacks through which billing code reports setup, purchases, restores and errors.
 */
package com.pririrex.livewalls.billing;

public interface BillingHandler {
	void onBillingInitialized();
	void onProductPurchased(String productId);
	void onPurchasesRestored();
	void onBillingError(Throwable error);

}
