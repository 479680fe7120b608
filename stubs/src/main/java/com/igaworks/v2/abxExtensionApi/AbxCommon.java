// Stand-in for IGAWorks AdBrix Remastered's AbxCommon (vendor SDK, not served): the purchase event, recorded in AdBrixRm.records.
package com.igaworks.v2.abxExtensionApi;

import com.igaworks.v2.core.AdBrixRm;

import java.util.List;

public class AbxCommon {
	public static void purchase(String orderId, List<AdBrixRm.CommerceProductModel> products, double discount, double deliveryCharge,
			AdBrixRm.CommercePaymentMethod paymentMethod, AdBrixRm.CommonProperties.Purchase properties) {
		AdBrixRm.record("purchase(" + orderId + "," + products + "," + discount + "," + deliveryCharge + "," + paymentMethod + "," + properties + ")");
	}
}
