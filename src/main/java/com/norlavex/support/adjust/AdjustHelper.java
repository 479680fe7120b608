/*
 * Wraps the Adjust SDK in one shared instance. initApplication reads manifest meta-data: the
 * enable flag, app token, environment and in-app purchase event token. When Adjust is enabled and
 * the token is non-empty, it starts Adjust and registers lifecycle callbacks that forward activity
 * resume and pause. trackEvent and trackEventPurchase send events only when isEnable and
 * checkState are both set. initApplication therefore has to run first; before it, or when
 * disabled, tracking calls do nothing, and when enabled without a token they only log "not ready".
 */
package com.norlavex.support.adjust;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsWatcher;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

public class AdjustHelper {

	///////// 初始化的結果 /////////
	/**
	 * 正常初始化
	 */
	private static final int RESULT_INIT_ADJUST_SUCCESS = 0;
	/**
	 * 沒有填入Adjust的 APP Token..等條件不足
	 */
	private static final int RESULT_INIT_ADJUST_WITHOUT_PARAM = 1;
	/**
	 * 未將Adjust設為開啟..
	 */
	private static final int RESULT_INIT_ADJUST_WITHOUT_ENABLE = 2;
	/**
	 * EGLS未成功初始化
	 */
	private static final int RESULT_INIT_ADJUST_WITHOUT_APP = 3;


	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	private static AdjustHelper instance;

	/**
	 * 是否將Adjust設為啟用的狀態.
	 */
	private boolean isEnable = false;

	/**
	 * 基本條件是否滿足並已初始化.
	 */
	private boolean checkState = false;

	/**
	 * Adjust購物的token
	 */
	private String iapEventToken = "";

	private AdjustHelper(){

	}


	/**
	 * Synchronized lazy creation, so concurrent first calls still share a single instance.
	 */
	public static synchronized AdjustHelper getInstance(){

		if(instance == null){

			instance = new AdjustHelper();
		}

		return instance;

	}


	/**
	 * 使用者初始化Application的狀態.
	 *
	 * */
	public void initApplication(final Application application){

		isEnable = AppUtil.getAppMeta(application).getBoolean("adjust_enable", false);

		if(isEnable){
			String appToken = AppUtil.getAppMeta(application).getString("adjust_app_token", "");

			LogUtil.debug("AdjustHelper -> initApplication():appToken = " + appToken);

			// The environment defaults to production, and only the exact string "sandbox" turns on
			// debug logging below.
			String environment = AppUtil.getAppMeta(application).getString("adjust_app_environment", ENVIRONMENT_PRODUCTION);

			LogUtil.debug("AdjustHelper -> initApplication():environment = " + environment);

			iapEventToken = AppUtil.getAppMeta(application).getString("adjust_iap_event_token", "");

			LogUtil.debug("AdjustHelper -> initApplication():iapEventToken = " + iapEventToken);

			/** The app token can not be empty..**/
			if(!FormatUtil.isEmpty(appToken)){
				// checkState is set only here and never cleared, so readiness lasts for the rest
				// of the process once a token was found.
				checkState = true;
			}

			if(checkState){

				final AdjustConfig config = new AdjustConfig(application, appToken, environment);

				if(environment.equals(ENVIRONMENT_SANDBOX)){
					config.setLogLevel(LogLevel.DEBUG);
				}

				Adjust.onCreate(config);

				// Registering these callbacks lets Adjust.onResume and onPause follow every
				// activity in the app without each activity calling them.
				application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

				// The log records the numeric result constant, 0 for success, 1 for a missing
				// token and 2 for disabled, rather than a message.
				LogUtil.debug("AdjustHelper -> initApplication():" + RESULT_INIT_ADJUST_SUCCESS);

			}else{

				LogUtil.debug("AdjustHelper -> initApplication():" + RESULT_INIT_ADJUST_WITHOUT_PARAM);

			}

		}else{

			LogUtil.debug("AdjustHelper -> initApplication():" + RESULT_INIT_ADJUST_WITHOUT_ENABLE);

		}

	}


	/** 追蹤指定的event **/
	public void trackEvent(String adjustEventName){

		if(isEnable){

			if(isReady()){

				LogUtil.debug("AdjustHelper -> trackEvent(" + adjustEventName + ")");
				EglsWatcher.getInstance().appendText("AdjustHelper -> trackEvent(" + adjustEventName + ")");


				AdjustEvent event = new AdjustEvent(adjustEventName);
				Adjust.trackEvent(event);

			}else{

				LogUtil.error("AdjustHelper -> trackEvent(" + adjustEventName + "):not ready");
				EglsWatcher.getInstance().appendText("AdjustHelper -> trackEvent(" + adjustEventName + "):not ready");

			}

		}

	}


	/** 購物完成時追蹤金額與訂單 **/

	public void trackEventPurchase(String payAmount, String orderID){

		if(isEnable){

			if(isReady()){

				LogUtil.debug("AdjustHelper -> trackEventRevenue(" + payAmount + "," + orderID + ")");
				EglsWatcher.getInstance().appendText("AdjustHelper -> trackEventRevenue(" + payAmount + "," + orderID + ")");

				// A revenue event needs both the purchase event token and an amount. For example,
				// payAmount "4.99" with orderID "A1" sends revenue 4.99 in
				// Settings.eglsPayCurrency with order id A1. Text that is not a number makes
				// Double.valueOf throw NumberFormatException out of this method.
				if(!FormatUtil.isEmpty(iapEventToken) && !FormatUtil.isEmpty(payAmount)){
					AdjustEvent event = new AdjustEvent(iapEventToken);
					event.setRevenue(Double.valueOf(payAmount), Settings.eglsPayCurrency);
					event.setOrderId(orderID);
					Adjust.trackEvent(event);
				}else{

					LogUtil.error("AdjustHelper -> trackEventRevenue():error");
					EglsWatcher.getInstance().appendText("AdjustHelper -> trackEventRevenue():error");


				}

			}else{

				LogUtil.error("AdjustHelper -> trackEventRevenue(" + payAmount + "," + orderID + "):not ready");
				EglsWatcher.getInstance().appendText("AdjustHelper -> trackEventRevenue(" + payAmount + "," + orderID + "):not ready");

			}

		}

	}


	/**
	 * True only after initApplication ran with Adjust enabled and a non-empty app token.
	 */
	public boolean isReady(){

		return checkState;

	}


	/**
	 * An inner class, so it reads the outer helper's isEnable and checkState each time a lifecycle
	 * event arrives.
	 */
	private final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

		@Override
		public void onActivityStarted(Activity activity) {}

		@Override
		public void onActivityResumed(Activity activity) {
			if(isEnable){
				if(isReady()){
					LogUtil.debug("AdjustHelper -> onResume()");
					Adjust.onResume();
				}
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if(isEnable){
				if(isReady()){
					LogUtil.debug("AdjustHelper -> onPause()");
					Adjust.onPause();
				}
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

		@Override
		public void onActivityDestroyed(Activity activity) {}

	}

}
