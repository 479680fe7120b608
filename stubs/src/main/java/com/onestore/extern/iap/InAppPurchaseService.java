// Stand-in for ONE store's in-app purchase service (vendor SDK, not served): purchases kept in memory, unpaid (user cancel) unless test code calls setPaid(true).
package com.onestore.extern.iap;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppPurchaseService extends Service {
	static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_ITEM_ALREADY_OWNED = 7, RESULT_ITEM_NOT_OWNED = 8, RESULT_NEED_UPDATE = 11;

	private static boolean paid = false;
	/** purchaseId -> purchaseData of purchases not consumed yet. */
	static final Map<String, String> owned = new LinkedHashMap<>();

	/** Test code only: the next purchases are paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Called by the purchase screen: makes the purchase when paid, else the user cancelled. */
	static synchronized Intent purchase(String packageName, String productId, String developerPayload) {
		Intent result = new Intent();
		if (!paid) {
			return result.putExtra("responseCode", RESULT_USER_CANCELED);
		}
		try {
			String purchaseId = UUID.randomUUID().toString();
			String data = new JSONObject().put("orderId", "ONESTORE" + System.currentTimeMillis()).put("packageName", packageName)
					.put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseId", purchaseId)
					.put("purchaseState", 0).put("developerPayload", developerPayload).toString();
			owned.put(purchaseId, data);
			return result.putExtra("responseCode", RESULT_OK).putExtra("purchaseData", data).putExtra("purchaseSignature", sign(data));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A bare SHA-256 digest in Base64, unlike ONE store, which signs purchase data with its
	 * private key, so a public-key check fails here.
	 */
	static String sign(String data) throws Exception {
		return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	private final IInAppPurchaseService.Stub binder = new IInAppPurchaseService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName) {
			return apiVersion >= 5 ? RESULT_OK : RESULT_NEED_UPDATE;
		}

		@Override
		public Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle query) {
			// Each detail holds only productId and type, without the price and title that ONE
			// store returns.
			ArrayList<String> details = new ArrayList<>();
			for (String id : query.getStringArrayList("productDetailList")) {
				details.add("{\"productId\":\"" + id + "\",\"type\":\"" + productType + "\"}");
			}
			Bundle b = new Bundle();
			b.putInt("responseCode", RESULT_OK);
			b.putStringArrayList("productDetailList", details);
			return b;
		}

		@Override
		public Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName, String productType, String developerPayload) {
			Bundle b = new Bundle();
			synchronized (InAppPurchaseService.class) {
				for (String data : owned.values()) {
					if (data.contains("\"productId\":\"" + productId + "\"")) {
						b.putInt("responseCode", RESULT_ITEM_ALREADY_OWNED);
						return b;
					}
				}
			}
			Intent intent = new Intent(InAppPurchaseService.this, PurchaseActivity.class).putExtra("packageName", packageName)
					.putExtra("productId", productId).putExtra("productName", productName).putExtra("developerPayload", developerPayload);
			b.putInt("responseCode", RESULT_OK);
			b.putParcelable("purchaseIntent", intent);
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) {
			// productType and continuationKey are ignored: every unconsumed purchase comes back at
			// once, with no paging.
			ArrayList<String> ids = new ArrayList<>(), details = new ArrayList<>(), signatures = new ArrayList<>();
			try {
				synchronized (InAppPurchaseService.class) {
					for (String data : owned.values()) {
						ids.add(new JSONObject(data).getString("productId"));
						details.add(data);
						signatures.add(sign(data));
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			Bundle b = new Bundle();
			b.putInt("responseCode", RESULT_OK);
			b.putStringArrayList("productIdList", ids);
			b.putStringArrayList("purchaseDetailList", details);
			b.putStringArrayList("purchaseSignatureList", signatures);
			b.putString("continuationKey", "");
			return b;
		}

		@Override
		public Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) {
			Bundle b = new Bundle();
			synchronized (InAppPurchaseService.class) {
				b.putInt("responseCode", owned.remove(purchaseId) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED);
			}
			return b;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
