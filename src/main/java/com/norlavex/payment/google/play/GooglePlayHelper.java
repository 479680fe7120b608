/*
 * Runs Google Play Billing purchases through one shared helper and reports each finished purchase
 * to the platform server, keeping a local SQLite row for every order until the server answers.
 * checkState must succeed first: it builds the billing client, and isReady, which every other
 * entry point checks, returns its result. requestPurchase stores a placeholder row, connects
 * through executeServiceRequest, queries the product and launches the billing flow. The purchases
 * listener and handlePurchase acknowledge the purchase, fill in the row, consume one-time
 * products, and pass the row to sendPurchaseNotify, which posts it and deletes the row on a final
 * answer. The fields holding the latest order, the connection flag and the retry counter are
 * shared by billing callbacks and the worker threads each notify starts.
 */
package com.norlavex.payment.google.play;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.db.EglsDBManager;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton wrapper around BillingClient that ties each Play purchase to a platform order id held
 * in the google_play table of egls_payment.db.
 */
public class GooglePlayHelper {
	/**
	 * Built only in the success branch of checkState, so it is null until then; every path that
	 * uses it is gated by isReady().
	 */
	private BillingClient mBillingClient;
	private BillingClient.Builder mBillingClientBuilder;

	/**
	 * Context for the billing client and for every EglsDBManager opened here; set only when
	 * checkState passes all its checks.
	 */
	private Activity mActivity = null;
	/**
	 * Rebuilt from Settings.passportHost by requestPurchase and by both unfinished-purchase
	 * checks; sendPurchaseNotify posts nothing while it is null or empty.
	 */
	private String notifyUrl = null;
	/**
	 * Result of the last checkState call, returned by isReady().
	 */
	private boolean checkState = false;
	/**
	 * Set by the billing setup callback and cleared on disconnection; executeServiceRequest reads
	 * it to decide whether to connect first.
	 */
	private boolean isConnected = false;
	private static GooglePlayHelper instance = null;
	/**
	 * Order id, product and amount of the most recent requestPurchase; the purchases listener
	 * reads these for logging and for deleting the pending row, so a second request before the
	 * first result arrives replaces them.
	 */
	private String newDeveloperPayload = null;
	private String newSku = null;
	private String newAmount = null;

	/**
	 * Count of non-200 notify replies, also used as the number of minutes to wait before the next
	 * retry; for example the first failure waits 0 minutes, the fourth waits 3, and once it
	 * reaches 10 no further retry is scheduled; it is reset to 0 when the server accepts a notify.
	 */
	private int notifyResendTime = 0;

	/**
	 * Result codes written to the debug log by checkState to show which check stopped setup.
	 */
	private static final int RESULT_INIT_GOOGLE_PLAY_SUCCESS = 0;
	private static final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM = 1;
	private static final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE = 2;
	private static final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_APP = 3;
	private static final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL = 4;
	private static final int RESULT_INIT_GOOGLE_PLAY_DISCONNECTED = 5;

	/**
	 * Synchronized lazy creation, so all callers share one helper and all of its mutable fields.
	 */
	public static synchronized GooglePlayHelper getInstance() {
		if (instance == null) {
			instance = new GooglePlayHelper();
		}
		return instance;
	}

	/**
	 * Does no setup; checkState(Activity) has to run before the helper is usable.
	 */
	private GooglePlayHelper() {

	}

	/**
	 * Checks in order that Google payment is enabled, that Settings.googlePublicKey is not empty
	 * and that Settings.eglsPlatformServer is not negative; the first failing check leaves the
	 * helper not ready and logs its code. On success it builds the client with pending purchases
	 * enabled but does not connect, since connecting happens later through executeServiceRequest.
	 */
	public void checkState(final Activity activity) {
		if (!EglsBase.isGooglePay()) {
			checkState = false;
			LogUtil.debug("GooglePlayHelper -> checkState():resultCode = " + RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE);
		} else {
			if (TextUtils.isEmpty(Settings.googlePublicKey)) {
				checkState = false;
				LogUtil.debug("GooglePlayHelper -> checkState():resultCode = " + RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM);
			} else {
				if (Settings.eglsPlatformServer < 0) {
					checkState = false;
					LogUtil.debug("GooglePlayHelper -> checkState():resultCode = "
							+ RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL);
				} else {
					mActivity = activity;
					checkState = true;
					LogUtil.debug("GooglePlayHelper -> checkState():resultCode = " + RESULT_INIT_GOOGLE_PLAY_SUCCESS);

					mBillingClientBuilder = BillingClient.newBuilder(mActivity);
					mBillingClientBuilder.enablePendingPurchases();
					// Every result of launchBillingFlow arrives here, on the main thread as the
					// billing library delivers it.
					mBillingClient = mBillingClientBuilder.setListener(new PurchasesUpdatedListener() {
						@Override
						public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
							LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():getResponseCode = "
									+ billingResult.getResponseCode());
							// To be safe, you should check for error codes.

							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
								LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():OK");
								for (Purchase purchase : purchases) {
									// The analytics report uses the stored latest order fields,
									// not values read from the purchase, before the purchase
									// itself is processed.
									AppsFlyerHelper.getInstance().handleGooglePlayPurchase(mActivity, newDeveloperPayload, newSku, newAmount, purchase.getSignature(), purchase.getOriginalJson());

									handlePurchase(purchase);
								}
							} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
								// Handle an error caused by a user cancelling the purchase flow.
								LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():USER_CANCELED");
								if (EglsBase.isHaveSDKPurchaseHandler()) {
									EglsBase.getSDKPurchaseHandler().onCancel();
								}
								FacebookLogger.getInstance().logPurchaseCancelledEvent(1, newSku, newDeveloperPayload, Settings.eglsPayCurrency);
								
								// Deleting the pending row matters because requestPurchase refuses
								// to start a new purchase while any row exists; without it the
								// next request would only rerun the unfinished-purchase checks.
								EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
								db.tableDelete("egls_order_id", newDeveloperPayload);
								db.closeDB();
							} else {
								// Any other response code, including OK with no purchase list,
								// gets the same cleanup as a cancel but reports onError.
								LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():ERROR");
								// Handle any other error codes.
								if (EglsBase.isHaveSDKPurchaseHandler()) {
									EglsBase.getSDKPurchaseHandler().onError();
								}
								FacebookLogger.getInstance().logPurchaseCancelledEvent(1, newSku, newDeveloperPayload, Settings.eglsPayCurrency);
								
								EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
								db.tableDelete("egls_order_id", newDeveloperPayload);
								db.closeDB();
							}
						}
					}).build();

				}
			}
		}
	}

	public boolean isReady() {
		return checkState;
	}

	/**
	 * Does nothing unless ready. If the table already holds a row, it does not start a new
	 * purchase: it reads the product type of the first row from extra_5, finishes unacknowledged
	 * Play purchases of that type, then resends notifies for all stored rows. Only with an empty
	 * table does it store a placeholder row, then query the product and launch the billing flow.
	 */
	public void requestPurchase(String skuType, String sku, String developerPayload, int requestCode, String amount) {
		if (isReady()) {

			LogUtil.debug("GooglePlayHelper -> requestPurchase():skuType = " + skuType);
			LogUtil.debug("GooglePlayHelper -> requestPurchase():sku = " + sku);
			LogUtil.debug("GooglePlayHelper -> requestPurchase():developerPayload = " + developerPayload);
			LogUtil.debug("GooglePlayHelper -> requestPurchase():requestCode = " + requestCode);
			LogUtil.debug("GooglePlayHelper -> requestPurchase():amount = " + amount);

			// Notify Url address is based on platform address automatically.
			notifyUrl = "http://" + Settings.passportHost + "/paycenter/google/notify";

			// These are overwritten even when the branch below ends up retrying an older order
			// instead of buying.
			newDeveloperPayload = developerPayload;
			newAmount = amount;
			newSku = sku;
			EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
			Cursor cursor = db.tableSelectAll();
			if (cursor != null && cursor.moveToFirst()) {
				String recordSkuType = cursor.getString(cursor.getColumnIndex("extra_5"));
				// Closed before the asynchronous checks start, since each of them opens its own
				// database manager and cursor.
				cursor.close();

				checkUnfinishedPurchaseFromGMS(recordSkuType, new OnCheckUnfinishedPurchaseCallback() {
					@Override
					public void OnChecked() {
						checkUnfinishedPurchaseFromRecord();
					}
				});
			} else {
				// Placeholder row: only egls_order_id, purchase_cost, purchase_product and extra_5
				// carry values; handleAcknowledgePurchaseResponse later reads the order id and
				// cost back and rewrites the row with the purchase details.
				String lastOrderId = "";
				String lastAmount = "";
				String lastSku = "";
				String lastCheckSignature = "";
				String lastPurchaseToken = "";
				String lastNotifyId = "";
				String lastSignatureData = "";
				String lastPurchaseTime = "";
				String extra1 = "";
				String extra2 = "";
				String extra3 = "";
				String extra4 = "";
				// The product type stored in extra_5 is what handlePurchase and the record resend
				// read back to choose between consuming and notifying directly.
				String extra5 = skuType;

				ContentValues values = new ContentValues();
				values.put("app_id", lastOrderId);
				values.put("cp_order_id", lastNotifyId);
				values.put("egls_order_id", newDeveloperPayload);
				values.put("channel_order_id", lastOrderId);
				values.put("purchase_cost", newAmount);
				values.put("purchase_product", newSku);
				values.put("purchase_signature", lastCheckSignature);
				values.put("purchase_token", lastPurchaseToken);
				values.put("purhase_time", lastPurchaseTime);
				values.put("purchase_data", lastSignatureData);
				values.put("extra_1", extra1);
				values.put("extra_2", extra2);
				values.put("extra_3", extra3);
				values.put("extra_4", extra4);
				values.put("extra_5", extra5);
				db.tableReplace(null, values);

				// Runs at once when connected; otherwise it runs inside the setup callback once
				// the connection reports OK.
				executeServiceRequest(new Runnable() {
					@Override
					public void run() {
						List<String> skuList = new ArrayList<String>();
						skuList.add(newSku);
						querySkuDetails(skuList, skuType, developerPayload);
					}
				});
			}
			// Closes this manager right after the work is scheduled; the asynchronous steps open
			// their own.
			db.closeDB();
		}
	}

	/**
	 * Returns without doing anything unless the helper is ready, connected and given a list, so it
	 * is reached only through executeServiceRequest. The order id is passed along so a failed
	 * lookup can delete its pending row.
	 */
	private void querySkuDetails(final List<String> skuList, String skuType, final String developPayload) {
		if (isReady() && isConnected) {
			if (skuList != null) {
				// skuList is required. getSkuDetailsAsync will give an empty SkuDetail items, if you put no products in
				// the skuList
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				params.setSkusList(skuList).setType(skuType);

				mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {

					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
							if (skuDetailsList.size() > 0) {
								// Process the result.
								for (SkuDetails skuDetail : skuDetailsList) {
									String sku = skuDetail.getSku();
									String price = skuDetail.getPrice();
									LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():sku =  " + sku);
									LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():price =  " + price);
								}

								// Only the first result is bought; the list holds just the single
								// product requested.
								SkuDetails skuDetail = skuDetailsList.get(0);
								BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).setObfuscatedAccountId(developPayload).build();

								// The outcome of this flow arrives later in the onPurchasesUpdated
								// listener built in checkState.
								mBillingClient.launchBillingFlow(mActivity, purchaseParams);

							} else {
								// An empty list means Play returned no product for that id and
								// type; the row is dropped and onCancel reported so a new request
								// can start.
								LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():zero");

								EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
								db.tableDelete("egls_order_id", developPayload);
								db.closeDB();

								if (EglsBase.isHaveSDKPurchaseHandler()) {
									EglsBase.getSDKPurchaseHandler().onCancel();
								}
							}
						} else {
							// A non-OK code or a null list is handled like an unknown product.
							LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():null");

							EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
							db.tableDelete("egls_order_id", developPayload);
							db.closeDB();

							// Handle the error.
							if (EglsBase.isHaveSDKPurchaseHandler()) {
								EglsBase.getSDKPurchaseHandler().onCancel();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Called from the purchases listener and from checkUnfinishedPurchaseFromGMS.
	 * UNSPECIFIED_STATE and PENDING both report onError and leave the stored row in place;
	 * PURCHASED acknowledges if needed and then hands off to handleAcknowledgePurchaseResponse.
	 */
	private void handlePurchase(Purchase purchase) {
		switch (purchase.getPurchaseState()) {
		case Purchase.PurchaseState.UNSPECIFIED_STATE:
			LogUtil.debug("GooglePlayHelper -> handlePurchase():UNSPECIFIED_STATE");
			if (EglsBase.isHaveSDKPurchaseHandler()) {
				EglsBase.getSDKPurchaseHandler().onError();
			}

			break;
		case Purchase.PurchaseState.PENDING:
			LogUtil.debug("GooglePlayHelper -> handlePurchase():PENDING");
			if (EglsBase.isHaveSDKPurchaseHandler()) {
				EglsBase.getSDKPurchaseHandler().onError();
			}

			break;
		case Purchase.PurchaseState.PURCHASED:
			LogUtil.debug("GooglePlayHelper -> handlePurchase():PURCHASED");
			
			String skuType = "";
			EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
			Cursor cursor = db.tableSelectAll();
			// The type comes from the first stored row only; with an empty table it stays "" and
			// neither the consume nor the notify branch downstream runs.
			if (cursor != null && cursor.moveToFirst()) {
				skuType = cursor.getString(cursor.getColumnIndex("extra_5"));
			}
			LogUtil.debug("GooglePlayHelper -> handlePurchase():skuType = " + skuType);

			if (!purchase.isAcknowledged()) {

				LogUtil.debug("GooglePlayHelper -> handlePurchase():isAcknowledged = " + purchase.isAcknowledged());

				// A copy is needed because skuType is reassigned above and the anonymous listener
				// can only capture effectively final locals.
				final String finalSkuType = skuType;
				AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				// A failed acknowledgement reports onCancel and leaves the purchase
				// unacknowledged, so a later checkUnfinishedPurchaseFromGMS will pick it up again.
				mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							LogUtil.debug("GooglePlayHelper -> onAcknowledgePurchaseResponse():OK");
							
							handleAcknowledgePurchaseResponse(purchase, finalSkuType);
						} else {
							LogUtil.debug("GooglePlayHelper -> onAcknowledgePurchaseResponse():CANCEL");
							
							if (EglsBase.isHaveSDKPurchaseHandler()) {
								EglsBase.getSDKPurchaseHandler().onCancel();
							}
						}
					}
				});
			} else {
				LogUtil.debug("GooglePlayHelper -> handlePurchase():isAcknowledged = " + purchase.isAcknowledged());
				
				handleAcknowledgePurchaseResponse(purchase, skuType);
			}
			

			break;
		}
	}

	/**
	 * Merges the purchase with the order id and amount already stored in the first row, rewrites
	 * that row with every field the notify needs, then consumes "inapp" products before notifying
	 * and notifies "subs" directly.
	 */
	private void handleAcknowledgePurchaseResponse(Purchase purchase, String skuType) {
		LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():skuType = " + skuType);
		
		String purchaseToken = purchase.getPurchaseToken();
		String signature = "";
		String data = "";
		String notifyId = "";
		String amount = "";
		String purchaseTime = "";

		EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
		Cursor cursor = db.tableSelectAll();
		if (cursor != null && cursor.moveToFirst()) {
			// These come from the placeholder row written by requestPurchase; with an empty table
			// both stay "".
			notifyId = cursor.getString(cursor.getColumnIndex("egls_order_id"));
			amount = cursor.getString(cursor.getColumnIndex("purchase_cost"));
		}

		String appId = Settings.packageName;
		// Defaults to the stored order id; a non-empty developer payload on the purchase replaces
		// it below.
		String developerPayload = notifyId;
		String orderId = purchase.getOrderId();
		signature = purchase.getSignature();
		String purchaseRetunString = "";
		data = purchase.getOriginalJson();
		purchaseTime = purchase.getPurchaseTime() + "";
		if(!FormatUtil.isEmpty(purchase.getDeveloperPayload())) {
			developerPayload = purchase.getDeveloperPayload();
		}
		String product = purchase.getSku();

		ContentValues values = new ContentValues();
		values.put("app_id", appId);
		values.put("cp_order_id", "");
		values.put("egls_order_id", developerPayload);
		values.put("channel_order_id", orderId);
		values.put("purchase_cost", amount);
		values.put("purchase_product", product);
		values.put("purchase_signature", signature);
		values.put("purchase_token", purchaseToken);
		values.put("purhase_time", purchaseTime);
		values.put("purchase_data", data);
		values.put("extra_1", purchaseRetunString);
		values.put("extra_2", "");
		values.put("extra_3", "");
		values.put("extra_4", "");
		values.put("extra_5", skuType);
		// Written before consuming or notifying, so checkUnfinishedPurchaseFromRecord can resend
		// this purchase if either step fails.
		db.tableReplace(null, values);
		db.closeDB();

		LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():appId = " + appId);
		LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():orderId = " + orderId);
		LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():signature = " + signature);
		LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():data = " + data);
		LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():purchaseTime = " + purchaseTime);
		LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():developerPayload = " + developerPayload);
		LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():amount = " + amount);
		LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():sku = " + product);
		LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseResponse():purchaseToken = " + purchaseToken);

		// Any type other than "inapp" or "subs", including "", stops here after the row is
		// written.
		if (skuType.equals("inapp")) {
			// Consume
			ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).setDeveloperPayload(developerPayload).build();
			mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
					// The notify is sent only after a successful consume.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						LogUtil.debug("GooglePlayHelper -> onConsumeResponse():OK");
						
						sendPurchaseNotify(skuType, values, "egls_order_id", values.getAsString("egls_order_id"));
					} else {
						LogUtil.debug("GooglePlayHelper -> onConsumeResponse():ERROR");
						
						if (EglsBase.isHaveSDKPurchaseHandler()) {
							// At this point the purchase is already acknowledged, so the Play
							// check skips it and the retry comes from the stored row in
							// checkUnfinishedPurchaseFromRecord.
							EglsBase.getSDKPurchaseHandler().onTry();
						}
						checkUnfinishedPurchaseFromGMS(skuType, new OnCheckUnfinishedPurchaseCallback() {
							@Override
							public void OnChecked() {
								checkUnfinishedPurchaseFromRecord();
							}
						});
					}
				}
			});
		} else if (skuType.equals("subs")) {
			// Subscriptions are not consumed; the row is posted straight away.
			sendPurchaseNotify(skuType, values, "egls_order_id", values.getAsString("egls_order_id"));
		}
	}

	/**
	 * Called once the Play-side check is finished, on whichever thread ran it.
	 */
	public static interface OnCheckUnfinishedPurchaseCallback {
		public void OnChecked();
	}

	/**
	 * Does nothing, and never calls back, unless the helper is ready. An empty type skips the Play
	 * query but still calls back; otherwise it connects if needed, processes each unacknowledged
	 * purchase of that type through handlePurchase, and calls back whatever the query returned.
	 */
	public void checkUnfinishedPurchaseFromGMS(final String skuType, final OnCheckUnfinishedPurchaseCallback callback) {
		if (isReady()) {
			// If there are some handed purchases unfinished, finish it.
			if (!FormatUtil.isEmpty(skuType)) {
				executeServiceRequest(new Runnable() {

					@Override
					public void run() {
						notifyUrl = "http://" + Settings.passportHost + "/paycenter/google/notify";

						// query all purchased sku
						Purchase.PurchasesResult queryAllPurchase = mBillingClient.queryPurchases(skuType);
						if (queryAllPurchase.getResponseCode() == BillingClient.BillingResponseCode.OK && queryAllPurchase.getPurchasesList() != null) {
							if (queryAllPurchase.getPurchasesList().size() == 0) {
								LogUtil.debug("GooglePlayHelper -> checkUnfinishedPurchaseFromGMS(" + skuType + "):ZERO");
							} else {
								LogUtil.debug("GooglePlayHelper -> checkUnfinishedPurchaseFromGMS(" + skuType + "):GET");
								for (Purchase purchase : queryAllPurchase.getPurchasesList()) {
									// Acknowledged purchases are skipped; any notify still owed
									// for them is resent from the stored rows instead.
									if (!purchase.isAcknowledged()) {
										handlePurchase(purchase);
									}
								}
							}
						} else {
							LogUtil.debug("GooglePlayHelper -> checkUnfinishedPurchaseFromGMS(" + skuType + "):ERROR");
						}

						if (callback != null) {
							callback.OnChecked();
						}
					}
				});
			} else {
				if (callback != null) {
					callback.OnChecked();
				}
			}
		}
	}

	/**
	 * Walks every stored row on a new thread and sends one notify per row, one minute apart. A
	 * placeholder row from requestPurchase still has empty purchase fields, so sendPurchaseNotify
	 * deletes it and reports onError.
	 */
	public void checkUnfinishedPurchaseFromRecord() {
		if (isReady()) {
			LogUtil.debug("GooglePlayHelper -> checkUnfinishedPurchaseFromRecord()");

			notifyUrl = "http://" + Settings.passportHost + "/paycenter/google/notify";

			// query purchased sku from local DB
			new Thread(new Runnable() {
				@Override
				public void run() {
					EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
					Cursor cursor = db.tableSelectAll();
					if (cursor != null && cursor.moveToFirst()) {
						while (cursor != null && !cursor.isAfterLast()) {
							ContentValues values = new ContentValues();
							values.put("app_id", cursor.getString(cursor.getColumnIndex("app_id")));
							values.put("cp_order_id", cursor.getString(cursor.getColumnIndex("cp_order_id")));
							values.put("egls_order_id", cursor.getString(cursor.getColumnIndex("egls_order_id")));
							values.put("channel_order_id", cursor.getString(cursor.getColumnIndex("channel_order_id")));
							values.put("purchase_cost", cursor.getString(cursor.getColumnIndex("purchase_cost")));
							values.put("purchase_product", cursor.getString(cursor.getColumnIndex("purchase_product")));
							values.put("purchase_signature", cursor.getString(cursor.getColumnIndex("purchase_signature")));
							values.put("purchase_token", cursor.getString(cursor.getColumnIndex("purchase_token")));
							values.put("purhase_time", cursor.getString(cursor.getColumnIndex("purhase_time")));
							values.put("purchase_data", cursor.getString(cursor.getColumnIndex("purchase_data")));
							values.put("extra_1", cursor.getString(cursor.getColumnIndex("extra_1")));
							values.put("extra_2", cursor.getString(cursor.getColumnIndex("extra_2")));
							values.put("extra_3", cursor.getString(cursor.getColumnIndex("extra_3")));
							values.put("extra_4", cursor.getString(cursor.getColumnIndex("extra_4")));
							values.put("extra_5", cursor.getString(cursor.getColumnIndex("extra_5")));

							if (EglsBase.isHaveSDKPurchaseHandler()) {
								EglsBase.getSDKPurchaseHandler().onStart();
							}

							// sendPurchaseNotify starts its own thread, so this loop does not wait
							// for the post to finish; the sleep below only spaces the sends.
							sendPurchaseNotify(values.getAsString("extra_5"), values, "egls_order_id", values.getAsString("egls_order_id"));

							try {
								// Every record interval, the app should just send out one notify at one time.
								Thread.sleep(1 * 60 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							cursor.moveToNext();
						}
					}
					if (cursor != null)
						cursor.close();
					db.closeDB();
				}
			}).start();
		}
	}

	/**
	 * Runs on a new thread for each call. paramName and paramValue identify the row to delete when
	 * the outcome is final; skuType is passed on only to the Play re-check that follows a non-200
	 * reply.
	 */
	private void sendPurchaseNotify(final String skuType, final ContentValues contentValues, final String paramName, final String paramValue) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (notifyUrl != null && notifyUrl.length() > 0) {
					String appId = contentValues.getAsString("app_id");
					String orderId = contentValues.getAsString("channel_order_id");
					String signature = contentValues.getAsString("purchase_signature");
					String data = contentValues.getAsString("purchase_data");
					String purchaseTime = contentValues.getAsString("purhase_time");
					String purchaseToken = contentValues.getAsString("purchase_token");
					// All six purchase fields must be non-empty; otherwise nothing is posted, the
					// row is deleted and onError is reported, so the purchase is not retried.
					if (FormatUtil.isEmpty(appId) || FormatUtil.isEmpty(orderId) || 
						FormatUtil.isEmpty(signature) || FormatUtil.isEmpty(data) || 
						FormatUtil.isEmpty(purchaseTime) || FormatUtil.isEmpty(purchaseToken)) {
						LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():data error, check the data list:");
						LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():appId = " + appId);
						LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():channelOrderId = " + orderId);
						LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():purchaseSignature = " + signature);
						LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():purchaseData = " + data);
						LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():purchaseTime = " + purchaseTime);
						LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():purchaseToken = " + purchaseToken);
						
						if (mActivity != null) {
							if (paramName != null && paramValue != null) {
								EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
								db.tableDelete(paramName, paramValue);
								db.closeDB();

								if (EglsBase.isHaveSDKPurchaseHandler()) {
									EglsBase.getSDKPurchaseHandler().onError();
								}
							}
						}
					} else {
						StringBuffer responseResult = new StringBuffer();
						// Builds the form body from the stored row; see getUrlParamString for the
						// keys.
						String urlParamString = getUrlParamString(contentValues);

						LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():notifyUrl = " + notifyUrl + "?" + urlParamString);

						HttpURLConnection httpURLConnection = null;
						PrintWriter out = null;
						BufferedReader br = null;
						try {
							URL url = new URL(notifyUrl);
							httpURLConnection = (HttpURLConnection) url.openConnection();

							httpURLConnection.setDoOutput(true);
							httpURLConnection.setDoInput(true);
							// Sends the form-encoded body as the POST body; the logged "?" form is
							// only for reading the log.
							httpURLConnection.setRequestMethod("POST");
							out = new PrintWriter(httpURLConnection.getOutputStream());
							// Notify platform
							out.print(urlParamString);
							out.flush();

							int responseCode = httpURLConnection.getResponseCode();
							LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():responseCode = " + responseCode);
							// A non-200 reply keeps the row, reports onTry, waits notifyResendTime
							// minutes on this thread and reruns both unfinished-purchase checks
							// before raising the counter.
							if (responseCode != HttpURLConnection.HTTP_OK) {
								if (EglsBase.isHaveSDKPurchaseHandler()) {
									EglsBase.getSDKPurchaseHandler().onTry();
								}
								if (notifyResendTime < 10) {
									Thread.sleep(notifyResendTime * 60 * 1000);
									checkUnfinishedPurchaseFromGMS(skuType, new OnCheckUnfinishedPurchaseCallback() {
										@Override
										public void OnChecked() {
											checkUnfinishedPurchaseFromRecord();
										}
									});
									
									notifyResendTime++;
								}
							} else {
								// Lines are joined without separators, so the comparisons below
								// see the body as one string.
								br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
								String temp;
								while ((temp = br.readLine()) != null) {
									responseResult.append(temp);
								}
								LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():responseResult = " + responseResult);

								// Base on return value to delete record from DB and show result information.
								if (responseResult.toString().equals("success")) {
									if (mActivity != null) {
										if (paramName != null && paramValue != null) {
											EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
											db.tableDelete(paramName, paramValue);
											db.closeDB();
										}
									}

									String mEglsOrderInfo = contentValues.getAsString("egls_order_id");
									String mPurchaseCost = contentValues.getAsString("purchase_cost");
									String mProduct = contentValues.getAsString("purchase_product");

									// purchase_cost is parsed as a double; a null or non-numeric
									// cost throws here after the row is already deleted and ends
									// in the catch block below.
									FacebookLogger.getInstance().logPurchasedEvent(1, mProduct, mEglsOrderInfo, Settings.eglsPayCurrency, BigDecimal.valueOf(Double.parseDouble(mPurchaseCost)));

									if (EglsBase.isHaveSDKPurchaseHandler()) {
										TradeInfo tradeInfo = new TradeInfo();
										tradeInfo.setEglsOrderInfo(mEglsOrderInfo);
										tradeInfo.setAmount(mPurchaseCost);
										tradeInfo.setProductId(mProduct);
										EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
									}
									notifyResendTime = 0;
								} else if (contentValues.getAsString("egls_order_id").contains(responseResult.toString())) {
									if (mActivity != null) {
										if (paramName != null && paramValue != null) {
											EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
											db.tableDelete(paramName, paramValue);
											db.closeDB();
										}
									}

									String mEglsOrderInfo = contentValues.getAsString("egls_order_id");
									String mPurchaseCost = contentValues.getAsString("purchase_cost");
									String mProduct = contentValues.getAsString("purchase_product");

									FacebookLogger.getInstance().logPurchasedEvent(1, mProduct, mEglsOrderInfo, Settings.eglsPayCurrency, BigDecimal.valueOf(Double.parseDouble(mPurchaseCost)));

									if (EglsBase.isHaveSDKPurchaseHandler()) {
										TradeInfo tradeInfo = new TradeInfo();
										tradeInfo.setEglsOrderInfo(mEglsOrderInfo);
										tradeInfo.setAmount(mPurchaseCost);
										tradeInfo.setProductId(mProduct);
										EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
									}
									notifyResendTime = 0;
								} else {
									if (mActivity != null) {
										if (paramName != null && paramValue != null) {
											EglsDBManager db = new EglsDBManager(mActivity, "egls_payment.db", "google_play");
											db.tableDelete(paramName, paramValue);
											db.closeDB();
										}
									}

									if (EglsBase.isHaveSDKPurchaseHandler()) {
										EglsBase.getSDKPurchaseHandler().onError();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							
							if (EglsBase.isHaveSDKPurchaseHandler()) {
								EglsBase.getSDKPurchaseHandler().onTry();
							}
							checkUnfinishedPurchaseFromRecord();
						} finally {
							httpURLConnection.disconnect();
							try {
								if (out != null) {
									out.close();
								}
								if (br != null) {
									br.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Builds an application/x-www-form-urlencoded string with the keys appId, orderId, signature,
	 * data, purchaseTime and eglsOrder, each value UTF-8 encoded. It returns "" for null or empty
	 * values, and if encoding throws partway it returns what was built so far.
	 */
	private String getUrlParamString(ContentValues contentValues) {
		StringBuffer urlParamString = new StringBuffer();

		if (contentValues != null && contentValues.size() > 0) {
			try {
				urlParamString.append("appId=" + URLEncoder.encode(contentValues.getAsString("app_id"), "utf-8") + "&");
				urlParamString.append("orderId=" + URLEncoder.encode(contentValues.getAsString("channel_order_id"), "utf-8") + "&");
				urlParamString.append("signature=" + URLEncoder.encode(contentValues.getAsString("purchase_signature"), "utf-8") + "&");
				urlParamString.append("data=" + URLEncoder.encode(contentValues.getAsString("purchase_data"), "utf-8") + "&");
				urlParamString.append("purchaseTime=" + URLEncoder.encode(contentValues.getAsString("purhase_time"), "utf-8") + "&");
				urlParamString.append("eglsOrder=" + URLEncoder.encode(contentValues.getAsString("egls_order_id"), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return urlParamString.toString();
	}

	/**
	 * Only an OK setup marks the client connected and runs the pending request; any other setup
	 * result drops the request without calling a handler. A later disconnection clears the flag
	 * and reports onCancel.
	 */
	private void startServiceConnection(final Runnable executeOnSuccess) {
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					isConnected = true;
					
					LogUtil.debug("GooglePlayHelper -> onBillingSetupFinished():isConnected = " + isConnected);
					
					if (executeOnSuccess != null) {
						executeOnSuccess.run();
					}
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				isConnected = false;
				
				LogUtil.debug("GooglePlayHelper -> onBillingSetupFinished():isConnected = " + isConnected);

				if (EglsBase.isHaveSDKPurchaseHandler()) {
					EglsBase.getSDKPurchaseHandler().onCancel();
				}
			}
		});
	}

	/**
	 * Runs the request on the current thread when connected; otherwise it is deferred until the
	 * connection completes.
	 */
	private void executeServiceRequest(Runnable runnable) {
		if (isConnected) {
			runnable.run();
		} else {
			// If billing service is not connected, connect first and run the request afterwards.
			startServiceConnection(runnable);
		}
	}
}
