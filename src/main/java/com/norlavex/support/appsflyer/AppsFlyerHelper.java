/*
 * Lazily created singleton that forwards the user id and Google Play purchase data to the
 * AppsFlyer SDK. Purchase reporting reads the public key and currency from Settings, so EglsBase
 * must have loaded the manifest settings before it is called.
 */
package com.norlavex.support.appsflyer;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper {
	private static AppsFlyerHelper instance;

	private AppsFlyerHelper() {
	}

	public static synchronized AppsFlyerHelper getInstance() {
		if (instance == null) {
			instance = new AppsFlyerHelper();
		}
		return instance;
	}

	public void setCustomerUserId(String userId) {
		AppsFlyerLib.getInstance().setCustomerUserId(userId);
	}

	/**
	 * 上报 Google Play 购买, 由 AppsFlyer 校验签名
	 */
	public void handleGooglePlayPurchase(Activity activity, String developerPayload, String sku, String amount, String signature, String originalJson) {
		LogUtil.debug("AppsFlyerHelper -> handleGooglePlayPurchase():sku = " + sku);
		// Extra event values: the developer payload is sent under the order id key, alongside the
		// product id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("egls_order_id", developerPayload);
		params.put("sku", sku);
		AppsFlyerLib.getInstance().validateAndLogInAppPurchase(activity, Settings.googlePublicKey, signature, originalJson, amount, Settings.eglsPayCurrency, params);
	}
}
