// Stand-in for IGAWorks AdBrix Remastered's models (vendor SDK, not served); the calls are recorded in records and printed.
package com.igaworks.v2.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdBrixRm {
	/** The calls received, in order, for the example and tests to read. */
	public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Events are only printed and kept in records here, while the AdBrix SDK sends them to its
	 * servers.
	 */
	public static void record(String call) {
		System.out.println("AdBrixRm -> " + call);
		records.add(call);
	}

	/**
	 * This stub has only the Korean won, while AdBrix's enum lists many currencies.
	 */
	public enum Currency { KR_KRW }

	/**
	 * This stub has only mobile payment, while AdBrix offers several methods.
	 */
	public enum CommercePaymentMethod { MobilePayment }

	/** Keeps the values set on a model, shown by toString(). */
	static class Model<T> {
		final Map<String, Object> values = new LinkedHashMap<>();

		@SuppressWarnings("unchecked")
		T put(String key, Object value) {
			values.put(key, value);
			return (T) this;
		}

		@Override
		public String toString() {
			return values.toString();
		}
	}

	public static class CommerceCategoriesModel extends Model<CommerceCategoriesModel> {
		public CommerceCategoriesModel setCategory(String category) {
			return put("category" + (values.size() + 1), category);
		}
	}

	public static class AttrModel extends Model<AttrModel> {
		public AttrModel setAttrs(String key, Object value) {
			return put(key, value);
		}
	}

	public static class CommonProperties {
		public static class Purchase extends Model<Purchase> {
			public Purchase setAttrModel(AttrModel attrModel) {
				return put("attrs", attrModel);
			}
		}
	}

	public static class CommerceProductModel extends Model<CommerceProductModel> {
		public CommerceProductModel setProductID(String productId) {
			return put("productId", productId);
		}

		public CommerceProductModel setProductName(String productName) {
			return put("productName", productName);
		}

		public CommerceProductModel setPrice(double price) {
			return put("price", price);
		}

		public CommerceProductModel setQuantity(int quantity) {
			return put("quantity", quantity);
		}

		public CommerceProductModel setDiscount(double discount) {
			return put("discount", discount);
		}

		public CommerceProductModel setCurrency(Currency currency) {
			return put("currency", currency);
		}

		public CommerceProductModel setCategory(CommerceCategoriesModel category) {
			return put("category", category);
		}

		public CommerceProductModel setAttrModel(AttrModel attrModel) {
			return put("attrs", attrModel);
		}
	}
}
