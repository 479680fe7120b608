// Stand-in for Google Play Billing 2.x (not served at a fitting version: 4.0+ lacks Purchase.getSku and ConsumeParams.setDeveloperPayload): in-memory store, unpaid (user cancel) unless test code calls setPaid(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	private static final int ITEM_NOT_OWNED = 8;
	/** Purchases not consumed yet, kept for the whole process like the store keeps them for the account. */
	private static final List<Purchase> store = new ArrayList<>();
	private static volatile boolean paid = false;

	/** Test code only: the next purchase flows are paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static final class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;

		Builder(Context context) {
			this.context = context;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Play Billing's build throws when no listener was set or pending purchases were not
		 * enabled; this stub builds the client with whatever it was given, and
		 * enablePendingPurchases does nothing.
		 */
		public BillingClient build() {
			return new BillingClient(context.getPackageName(), listener);
		}
	}

	private final String packageName;
	private final PurchasesUpdatedListener listener;

	private BillingClient(String packageName, PurchasesUpdatedListener listener) {
		this.packageName = packageName;
		this.listener = listener;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void startConnection(BillingClientStateListener l) {
		// This stub always reports OK on the main looper and never calls
		// onBillingServiceDisconnected, whereas Play Billing binds to the Play Store service and
		// that can fail.
		post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
		// This stub returns one SkuDetails for each requested id, whether or not the product
		// exists; Play Billing returns only the products it knows.
		List<SkuDetails> list = new ArrayList<>();
		for (String sku : params.skus) {
			list.add(new SkuDetails(sku, params.type));
		}
		post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
	}

	/** The flow opens (OK); the player's answer comes to the PurchasesUpdatedListener. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!paid) {
			post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
		} else {
			Purchase p = new Purchase(packageName, params.skuDetails, params.accountId);
			synchronized (store) {
				store.add(p);
			}
			List<Purchase> list = new ArrayList<>();
			list.add(p);
			post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list));
		}
		return new BillingResult(BillingResponseCode.OK);
	}

	private static Purchase find(String token) {
		synchronized (store) {
			for (Purchase p : store) {
				if (p.getPurchaseToken().equals(token)) {
					return p;
				}
			}
		}
		return null;
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
		Purchase p = find(params.token);
		if (p != null) {
			p.acknowledged = true;
		}
		post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(p != null ? BillingResponseCode.OK : ITEM_NOT_OWNED)));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
		boolean owned;
		synchronized (store) {
			owned = store.remove(find(params.token));
		}
		post(() -> l.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : ITEM_NOT_OWNED), params.token));
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		List<Purchase> list = new ArrayList<>();
		synchronized (store) {
			for (Purchase p : store) {
				if (p.skuType.equals(skuType) && p.packageName.equals(packageName)) {
					list.add(p);
				}
			}
		}
		return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
	}
}
