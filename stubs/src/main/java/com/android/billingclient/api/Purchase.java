// Stand-in for Google Play Billing 2.x (not served at a fitting version, see BillingClient): a purchase made by the billing stand-in; its JSON and signature are made from its fields.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class Purchase {
	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	public static class PurchasesResult {
		private final BillingResult result;
		private final List<Purchase> purchases;

		PurchasesResult(BillingResult result, List<Purchase> purchases) {
			this.result = result;
			this.purchases = purchases;
		}

		public int getResponseCode() {
			return result.getResponseCode();
		}

		public List<Purchase> getPurchasesList() {
			return purchases;
		}
	}

	private static final Random random = new Random();

	final String packageName;
	final String skuType;
	private final String sku;
	private final String developerPayload;
	private final String orderId;
	private final String purchaseToken;
	private final long purchaseTime = System.currentTimeMillis();
	volatile boolean acknowledged = false;

	Purchase(String packageName, SkuDetails skuDetails, String obfuscatedAccountId) {
		this.packageName = packageName;
		this.skuType = skuDetails.type;
		this.sku = skuDetails.getSku();
		this.developerPayload = obfuscatedAccountId;
		this.orderId = String.format(Locale.US, "GPA.33%02d-%04d-%04d-%05d", random.nextInt(100), random.nextInt(10000),
				random.nextInt(10000), random.nextInt(100000));
		this.purchaseToken = UUID.randomUUID().toString().replace("-", "") + "." + UUID.randomUUID().toString().replace("-", "");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	/**
	 * This stub always returns PURCHASED; Play Billing can also report PENDING for a purchase that
	 * is paid later.
	 */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	/**
	 * Play Billing's original JSON is fixed as the store sent it. This stub rebuilds it on each
	 * call, so the JSON and getSignature change once acknowledgePurchase sets acknowledged.
	 */
	public String getOriginalJson() {
		try {
			return new JSONObject().put("orderId", orderId).put("packageName", packageName).put("productId", sku)
					.put("purchaseTime", purchaseTime).put("purchaseState", getPurchaseState()).put("purchaseToken", purchaseToken)
					.put("obfuscatedAccountId", developerPayload).put("developerPayload", developerPayload)
					.put("acknowledged", acknowledged).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** No Google key here: the signature is the Base64 SHA-256 digest of the original JSON. */
	public String getSignature() {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return Base64.getEncoder().encodeToString(md.digest(getOriginalJson().getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
