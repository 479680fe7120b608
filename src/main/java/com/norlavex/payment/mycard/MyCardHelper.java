/*
 * Runs MyCard purchases for an Android app through one shared MyCardHelper, which is only ready
 * after checkState has stored the activity and passed its checks. requestPurchase starts the
 * MyCard payment SDK. onActivityResult parses the JSON it returns and saves a successful payment
 * as a row in the "mycard" table of egls_payment.db before telling the server, so the order is
 * kept until the server answers. sendOrderNotify sends the auth code and order id as a GET request
 * on a background thread and removes the row once the server returns a 200 response. If the
 * request fails, it calls checkUnFinishedPurchase, which replays every stored row. Progress and
 * results go to the EglsBase purchase handler when one is registered.
 */
package com.norlavex.payment.mycard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.db.EglsDBManager;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardHelper {
	
	public static final String TYPE_TRADE_SDK = "1";
	public static final String TYPE_TRADE_WEB = "2";
	
	public static final int REQUEST_CODE = 9999;
	public static final int RESULT_CODE = Activity.RESULT_OK;//-1;
	
	private static final int RESULT_INIT_MYCARD_SUCCESS = 0;
	private static final int RESULT_INIT_MYCARD_WITHOUT_PARAM = 1;
	private static final int RESULT_INIT_MYCARD_WITHOUT_ABLE = 2;
	private static final int RESULT_INIT_MYCARD_WITHOUT_APP = 3;
	private static final int RESULT_INIT_MYCARD_WITHOUT_NOTIFY_URL= 4;
	
	private Activity mActivity;
	private String notifyUrl;
	private String authCode;
	/**
	 * Back-off factor for failed notifications: it is raised by one per non-200 reply, up to 10,
	 * and reset to 0 on a "success" reply; its updates are guarded by this object's monitor.
	 */
	private volatile int notifyResendTime = 0;
	/**
	 * Counts checkUnFinishedPurchase calls while a scan runs: 0 means idle, 1 means one scan is
	 * running, and more than 1 means another scan was asked for during the run.
	 */
	private final AtomicInteger rescanRequests = new AtomicInteger(0);
	/**
	 * Set only by checkState; every public entry point except checkState returns early while it is
	 * false.
	 */
	private boolean checkState = false;
	/**
	 * Kept from requestPurchase so onActivityResult can store it in the purchase_product column.
	 */
	private String productId;

	
	private static MyCardHelper instance;
	
	/**
	 * 私有构造函数
	 */
	private MyCardHelper() {
		
	}
	
	/**
	 * 获取单例
	 * @return
	 */
	public static synchronized MyCardHelper getInstance() {
		// Synchronized lazy creation, so all callers share one set of state (activity, auth code,
		// notify URL, retry counters).
		if (instance == null) {
			instance = new MyCardHelper();
		}
		return instance;
	}
	
	/**
	 * 处理MyCard支付回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores results meant for other requests and any result that arrives before checkState
		// succeeded, without calling onError.
		if (!isReady() || requestCode != REQUEST_CODE) {
			return;
		}
		String tradeInfo;
		boolean tradeResult = false;
		
		if (requestCode == REQUEST_CODE) {
			// A cancelled or failed SDK activity skips parsing and ends in onError at the end of
			// the method.
			if (RESULT_CODE == resultCode) {
				String facTradeSeq = null;
				String amount = null;
				String myCardTradeNo = null;
				String currency = null;
				String myCardType = null;
				String promoCode = null;
				String payResult = null;
				String paymentType = null;
				String returnCode = null;
				String returnMsg = null;
				
				// A parse failure is only printed; tradeResult stays false, so the method reports
				// onError.
				tradeInfo = data.getStringExtra(Config.PaySDK_Result);
				try {
					JSONObject mJSONObject = new JSONObject(tradeInfo);
					//判断是不是交易成功
					if("1".equals(mJSONObject.optString("returnCode"))
									&& "3".equals(mJSONObject.optString("payResult"))){
						tradeResult = true;
						
						facTradeSeq = mJSONObject.optString("facTradeSeq");
						facTradeSeq = facTradeSeq != null ? facTradeSeq : "facTradeSeq";
						amount = mJSONObject.optString("amount");
						amount = amount != null ? amount : "amount";
						myCardTradeNo = mJSONObject.optString("myCardTradeNO");
						myCardTradeNo = myCardTradeNo != null ? myCardTradeNo : "myCardTradeNo";
						currency = mJSONObject.optString("currency");
						myCardType = mJSONObject.optString("myCardType");
						promoCode = mJSONObject.optString("promoCode");
						payResult = mJSONObject.optString("payResult");
						paymentType = mJSONObject.optString("paymentType");
						returnCode = mJSONObject.optString("returnCode");
						returnMsg = mJSONObject.optString("returnMsg");
						
					}
				} catch (JSONException e) {e.printStackTrace(); }
				
				if (tradeResult) {
					String dbFilename = "egls_payment.db";
					String dbTablename = "mycard";
					
					try {
						// The row is written before the server is notified. If the notification
						// fails, checkUnFinishedPurchase can replay this row later.
						EglsDBManager dbManager = new EglsDBManager(mActivity, dbFilename, dbTablename);
						ContentValues contentValues = new ContentValues();
						contentValues.put("app_id", ""); //1
						contentValues.put("cp_order_id", ""); //2
						contentValues.put("egls_order_id", facTradeSeq); //3
						contentValues.put("channel_order_id", myCardTradeNo); //4
						contentValues.put("purchase_cost", amount); //5
						contentValues.put("purchase_product", productId); //6
						contentValues.put("purchase_signature", ""); //7
						contentValues.put("purchase_token", ""); //8
						contentValues.put("purhase_time", ""); //9
						contentValues.put("purchase_data", ""); //10
						// extra_1 carries the auth code, which getUrlParamString sends as the
						// authCode parameter.
						contentValues.put("extra_1", this.authCode); //11
						contentValues.put("extra_2", ""); //12
						contentValues.put("extra_3", ""); //13
						contentValues.put("extra_4", ""); //14
						contentValues.put("extra_5", ""); //15
						
						dbManager.tableReplace(null, contentValues);
						dbManager.closeDB();
						
						// Deletion after server acknowledgement is keyed on egls_order_id, the
						// MyCard facTradeSeq.
						sendOrderNotify(contentValues, "egls_order_id", contentValues.getAsString("egls_order_id"));
						// Returns so the onError call below is skipped. A database exception falls
						// through to that onError call instead.
						return;
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		if (EglsBase.isHaveSDKPurchaseHandler()) {
			EglsBase.getSDKPurchaseHandler().onError();
		}
		
	}
	
	/**
	 * 初始化MyCard
	 * @param activity
	 */
	public void checkState(Activity activity) {
		// Stores the activity used later for database access and app metadata, so this must run
		// before requestPurchase and the other calls.
		this.mActivity = activity;
		int resultCode = RESULT_INIT_MYCARD_SUCCESS;
		if (!EglsBase.isMycardPay()) {
			resultCode = RESULT_INIT_MYCARD_WITHOUT_ABLE;
			this.checkState = false;
			LogUtil.debug("MyCardHelper -> checkState():resultCode = " + resultCode);
		} else if (Settings.eglsPlatformServer < 0) {
			resultCode = RESULT_INIT_MYCARD_WITHOUT_NOTIFY_URL;
			this.checkState = false;
			LogUtil.debug("MyCardHelper -> checkState():resultCode = " + resultCode);
		} else {
			this.checkState = true;
			LogUtil.debug("MyCardHelper -> checkState():resultCode = " + resultCode);
		}
	}
	
	/**
	 * 是否准备就绪
	 * @return boolean
	 */
	public boolean isReady() {
		return checkState;
	}
	
	/**
	 * 发送购买订单
	 * @param activity
	 * @param authCode
	 * @param money
	 * @param productId
	 */
	public void requestPurchase(Activity activity, String authCode, String money, String productId) {	
		if (!isReady()) {
			return;
		}
		// Sets the notify URL here, and also in checkUnFinishedPurchase, because sendOrderNotify
		// builds its request from this field.
		this.notifyUrl = "http://" + Settings.passportHost + "/paycenter/mycard/notify";
		//沙盒环境使用
		final boolean isTest = AppUtil.getAppMeta(mActivity).getBoolean("EGLS_SANDBOX_ENABLE", false);

		this.authCode = authCode;
		this.productId = productId;
		// The auth code is sent to the SDK as a single-element array. The outcome is handled in
		// onActivityResult only if its request code equals REQUEST_CODE.
		new MyCardSDK(activity).StartPayActivityForResult(isTest, new String[]{authCode});
	}
	
	/**
	 * Check unfinished purchase info
	 */
	public void checkUnFinishedPurchase() {
		if (!isReady()) {
			return;
		}
		LogUtil.debug("MyCardHelper -> checkUnFinishedPurchase()");
		
		this.notifyUrl = "http://" + Settings.passportHost + "/paycenter/mycard/notify";
		// A rescan already running takes the request and scans once more when it ends
		if (rescanRequests.getAndIncrement() > 0) {
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String dbFilename = "egls_payment.db";
					String dbTablename = "mycard";
					
					EglsDBManager dbManager;
					ContentValues contentValues;
					
					dbManager = new EglsDBManager(mActivity, dbFilename, dbTablename);
					Cursor cursor = dbManager.tableSelectAll();
					if (cursor != null) {
						// Each stored row is copied back into the same 15 columns that
						// onActivityResult writes, and each row is sent with its own notification.
						if (cursor.moveToFirst()) {
							while (!cursor.isAfterLast()) {
								contentValues = new ContentValues();
								contentValues.put("app_id", cursor.getString(cursor.getColumnIndex("app_id"))); //1
								contentValues.put("cp_order_id", cursor.getString(cursor.getColumnIndex("cp_order_id"))); //2
								contentValues.put("egls_order_id", cursor.getString(cursor.getColumnIndex("egls_order_id"))); //3
								contentValues.put("channel_order_id", cursor.getString(cursor.getColumnIndex("channel_order_id"))); //4
								contentValues.put("purchase_cost", cursor.getString(cursor.getColumnIndex("purchase_cost"))); //5
								contentValues.put("purchase_product", cursor.getString(cursor.getColumnIndex("purchase_product"))); //6
								contentValues.put("purchase_signature", cursor.getString(cursor.getColumnIndex("purchase_signature"))); //7
								contentValues.put("purchase_token", cursor.getString(cursor.getColumnIndex("purchase_token"))); //8
								contentValues.put("purhase_time", cursor.getString(cursor.getColumnIndex("purhase_time"))); //9
								contentValues.put("purchase_data", cursor.getString(cursor.getColumnIndex("purchase_data"))); //10
								contentValues.put("extra_1", cursor.getString(cursor.getColumnIndex("extra_1"))); //11
								contentValues.put("extra_2", cursor.getString(cursor.getColumnIndex("extra_2"))); //12
								contentValues.put("extra_3", cursor.getString(cursor.getColumnIndex("extra_3"))); //13
								contentValues.put("extra_4", cursor.getString(cursor.getColumnIndex("extra_4"))); //14
								contentValues.put("extra_5", cursor.getString(cursor.getColumnIndex("extra_5"))); //15
								
								if (EglsBase.isHaveSDKPurchaseHandler()) {
									EglsBase.getSDKPurchaseHandler().onStart();
								}
								sendOrderNotify(contentValues, "egls_order_id", contentValues.getAsString("egls_order_id"));
								// Waits 60 seconds between rows, so stored orders are sent one
								// minute apart instead of all at once.
								Thread.sleep(60 * 1000);
								cursor.moveToNext();
							}
						}
						cursor.close();
					}
					dbManager.closeDB();
				} catch(Exception e){
					e.printStackTrace();
				}
				// getAndSet resets the counter to 0 before the re-check, so a new call made after
				// this point starts its own thread.
				if (rescanRequests.getAndSet(0) > 1) {
					checkUnFinishedPurchase();
				}
			}
		}).start();
	}
	
	/**
	 * 发送交易支付完成的反馈
	 */
	private void sendOrderNotify(final ContentValues contentValues, final String deleteField, final String deleteValue) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer responseResult = new StringBuffer();
				HttpURLConnection httpURLConnection = null;
				BufferedReader bufferedReader = null;
				String line = "";
				final String paramString = getUrlParamString(contentValues);
				
				try {
					URL url = new URL(notifyUrl + "?" + paramString);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setReadTimeout(10 * 1000);
					httpURLConnection.setConnectTimeout(10 * 1000);
					// Any 200 reply is final for this row: "success" reports onFinish, and any
					// other body deletes the row and reports onError.
					if (httpURLConnection.getResponseCode() == 200) {
						bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
						while ( (line = bufferedReader.readLine()) != null) {
							responseResult.append(line);
						}
						LogUtil.debug("MyCardHelper -> sendOrderNotify():responseResult = " + responseResult);
						
						if (responseResult.toString().equals("success")) {
							if (mActivity != null && deleteField != null && deleteValue != null) {
								EglsDBManager dbManager = new EglsDBManager(mActivity, "egls_payment.db", "mycard");
								dbManager.tableDelete(deleteField, deleteValue);
								dbManager.closeDB();
							}
							if (EglsBase.isHaveSDKPurchaseHandler()) {
								// These values come from the stored row, so replayed orders report
								// the product and amount saved at purchase time.
								String eglsOrder = contentValues.get("egls_order_id").toString();
								String productId = contentValues.get("purchase_product").toString();
								String amount = contentValues.get("purchase_cost").toString();
								
								TradeInfo tradeInfo = new TradeInfo();
								tradeInfo.setEglsOrderInfo(eglsOrder);
								tradeInfo.setProductId(productId);
								tradeInfo.setAmount(amount);
								
								EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
							}
							// Resetting the back-off after a success means the next failure
							// retries without delay.
							synchronized (MyCardHelper.this) {
								notifyResendTime = 0;
							}
						} else {
							if (mActivity != null && deleteField != null && deleteValue != null) {
								EglsDBManager dbManager = new EglsDBManager(mActivity, "egls_payment.db", "mycard");
								dbManager.tableDelete(deleteField, deleteValue);
								dbManager.closeDB();
							}
							if (EglsBase.isHaveSDKPurchaseHandler()) {
								EglsBase.getSDKPurchaseHandler().onError();
							}
						}
					} else {
						if (EglsBase.isHaveSDKPurchaseHandler()) {
							EglsBase.getSDKPurchaseHandler().onTry();
						}
						// The delay is notifyResendTime × 30 seconds, taken before the increment.
						// With 0 it retries at once; with 2 it waits 60,000 ms; at the cap of 10
						// it waits 300,000 ms.
						Thread.sleep(notifyResendTime * 60 * 500);
						// Retries by rescanning every stored row, not just this one. A scan
						// already running absorbs the request through rescanRequests.
						checkUnFinishedPurchase();
						synchronized (MyCardHelper.this) {
							if (notifyResendTime < 10) {
								notifyResendTime++;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (EglsBase.isHaveSDKPurchaseHandler()) {
						EglsBase.getSDKPurchaseHandler().onTry();
					}
					// Network errors and exceptions retry with no delay and leave notifyResendTime
					// unchanged.
					checkUnFinishedPurchase();
				} finally {
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
					if (bufferedReader != null) {
						try {
							bufferedReader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 从ContentValues获取send订单参数
	 * @param contentValues
	 * @return string
	 */
	private String getUrlParamString(ContentValues contentValues) {
		StringBuffer paramStringBuffer = new StringBuffer();
		
		// A null or empty set gives an empty string, so the request URL ends in "?" with no
		// parameters.
		if (contentValues == null || contentValues.size() <= 0) {
		} else {
			try {
				// A null auth code is sent as an empty authCode value. If encoding throws, the
				// exception is printed and the text already appended is returned.
				paramStringBuffer.append("authCode=" + URLEncoder.encode(contentValues.getAsString("extra_1") != null ? contentValues.getAsString("extra_1") : "", "utf-8") + "&");
				paramStringBuffer.append("facTradeSeq=" + URLEncoder.encode(contentValues.getAsString("egls_order_id"), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return paramStringBuffer.toString();
	}
}
