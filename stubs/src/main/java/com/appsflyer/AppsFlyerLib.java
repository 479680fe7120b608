// Stand-in for the AppsFlyer Android SDK 6.x (not served): the customer user id and in-app purchase validation.
package com.appsflyer;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	private String customerUserId;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setCustomerUserId(String id) {
		customerUserId = id;
	}

	/** Checks the Google Play signature of purchaseData against the app's public key, as AppsFlyer's validation does. */
	public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
			String price, String currency, Map<String, String> additionalParameters) {
		boolean valid;
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
			sig.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			valid = sig.verify(Base64.getDecoder().decode(signature));
		} catch (Exception e) {
			valid = false;
		}
		System.out.println("AppsFlyer: purchase " + price + " " + currency + " of " + customerUserId + " " + additionalParameters + " valid=" + valid);
	}
}
