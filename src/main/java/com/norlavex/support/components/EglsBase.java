/*
 * Central static state of the SDK: it loads manifest settings into Settings, starts analytics, ad,
 * login and social helpers, keeps the game activity, request code and game-supplied handlers, and
 * answers region and pay-channel queries. initApplication may run from the Application;
 * initActivity then runs once the game activity exists, calling initApplication itself if that
 * Application was not set up, else only reloading settings. initActivity also fills device fields,
 * may open the permission screen, and registers lifecycle callbacks once per Application that
 * forward the game activity's resume, pause and destroy to the watcher, ad and payment helpers.
 */
package com.norlavex.support.components;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.norlavex.payment.components.EglsPaymentHelper;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.adjust.AdjustHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.crunchyroll.CrunchyRollHelper;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.google.admob.AdMobHelper;
import com.norlavex.support.google.firebase.FirebaseHelper;
import com.norlavex.support.google.games.GoogleGamesHelper;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.igaw.IgawHelper;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.talkingdata.TalkingDataHelper;
import com.norlavex.support.tencent.TencentBuglyHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.toutiao.TTAdHelper;
import com.norlavex.support.twitter.TwitterHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.wechat.WeChatSocialHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * SDK核心: 讀取設定, 啟動各組件, 保存遊戲Activity與回調.
 */
public final class EglsBase {

	/**
	 * Set by initActivity; PlatformBanner and the permission checks read it, so they must run
	 * after initActivity.
	 */
	public static Activity gameActivity;
	/** 必要的運行時權限 */
	public static List<String> necPermList = new ArrayList<>(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE));

	private static SDKActionHandler sdkActionHandler;
	private static SDKPurchaseHandler sdkPurchaseHandler;
	private static int requestCode;
	private static boolean cpGame;
	/** 已初始化與已註冊生命週期的Application */
	private static Application inited;
	private static Application lifecycleApp;

	private EglsBase() {

	}

	/** Application階段: 讀設定, 啟動統計與廣告組件 */
	public static void initApplication(Application application) {
		// Recorded first so a later initActivity can see this Application is already set up and
		// only reload settings.
		inited = application;
		readSettings(application);
		AdjustHelper.getInstance().initApplication(application);
		IgawHelper.getInstance().initApplication(application);
		TalkingDataHelper.getInstance().initApplication(application);
		TencentBuglyHelper.getInstance().initApplication(application);
		AdMobHelper.getInstance().checkState(application);
		TTAdHelper.getInstance().checkState(application);
	}

	/** result: 0 成功, 2 無法繼續 */
	public static void initActivity(Activity activity, int code, int sdkType, String sdkVersion, String projectId, BaseInitProcessListener listener) {
		LogUtil.debug("EglsBase -> initActivity(" + sdkType + "," + sdkVersion + "," + projectId + ")");
		gameActivity = activity;
		requestCode = code;
		// Compared by identity: if initApplication never ran for this Application, or ran for
		// another one, it runs now.
		if (inited != activity.getApplication()) {
			initApplication(activity.getApplication());
		} else {
			readSettings(inited);
		}
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics includes the system bars, so the stored width and height are the full
		// display size in pixels.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		Settings.devicePhysicalWidth = dm.widthPixels;
		Settings.devicePhysicalHeight = dm.heightPixels;
		Settings.deviceSerialNumber = Build.SERIAL;
		String id = android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is empty, a random UUID is the default for the stored egls_device_uid
		// preference and is then written back, so the first run creates the id and later runs read
		// the same one.
		if (FormatUtil.isEmpty(id)) {
			id = FileUtil.getSPString(activity, "egls_device_uid", UUID.randomUUID().toString());
			FileUtil.setSPString(activity, "egls_device_uid", id);
		}
		Settings.deviceUniqueNumber = id;
		Settings.appIconDrawable = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
		Settings.locale = Locale.getDefault().toString();
		Settings.country = Locale.getDefault().getCountry();
		// A passport host already in Settings wins; otherwise the last value saved under
		// egls_passport_host is used, or it stays empty if none was saved.
		if (FormatUtil.isEmpty(Settings.passportHost)) {
			Settings.passportHost = FileUtil.getSPString(activity, "egls_passport_host", "");
		}

		// Any denied necessary permission opens the permission activity; initialisation carries on
		// without waiting for its result.
		if (!getDeniedPermissions().isEmpty()) {
			activity.startActivity(new Intent(activity, EglsPermissionActivity.class));
		}

		// Facebook is initialised only when an app id is configured; the helpers below are asked
		// to check their state regardless.
		if (!FormatUtil.isEmpty(Settings.facebookAppId)) {
			FacebookHelper.getInstance().initFacebook(activity);
		}
		FacebookLogger.getInstance().checkState(activity);
		CrunchyRollHelper.getInstance().checkState(activity);
		WeChatSocialHelper.getInstance().checkState(activity);
		TencentHelper.getInstance().checkState(activity);
		LINEHelper.getInstance().checkState(activity);
		TwitterHelper.getInstance().checkState(activity);
		GoogleGamesHelper.getInstance().checkState(activity);
		FirebaseHelper.getInstance().checkState(activity);
		// The watcher's enable flag comes from meta-data, defaults to false, and is set before
		// checkState so the check sees it.
		EglsWatcher.getInstance().setEnable(AppUtil.getAppMeta(activity).getBoolean("egls_watcher_enable", false));
		EglsWatcher.getInstance().checkState();
		AdMobHelper.getInstance().onCreate();
		registerLifecycle(activity.getApplication());
		// Newly registered lifecycle callbacks do not replay past events, so this direct call
		// gives the watcher its resume signal for the current activity.
		EglsWatcher.getInstance().onResume();

		// Reports 0 on every path through this method, including when the permission screen was
		// opened.
		listener.onInitProcess(0);
	}

	/** manifest meta-data 的設定 */
	private static void readSettings(Application app) {
		Bundle meta = AppUtil.getAppMeta(app);
		Settings.eglsAppId = metaString(meta, "egls_app_id");
		Settings.eglsPlatformServer = meta.getInt("egls_platform_server", -1);
		Settings.eglsPublishmentArea = metaString(meta, "egls_publishment_area");
		Settings.eglsPayChannel = metaString(meta, "egls_pay_channel");
		// An empty or missing currency falls back to USD, matching the field's initial value.
		Settings.eglsPayCurrency = FormatUtil.isEmpty(metaString(meta, "egls_pay_currency")) ? "USD" : metaString(meta, "egls_pay_currency");
		cpGame = meta.getBoolean("egls_cp_game", false);
		Settings.adFrom = metaString(meta, "egls_ad_from");
		Settings.wxAppId = metaString(meta, "egls_wx_app_id");
		Settings.wxSecret = metaString(meta, "egls_wx_secret");
		Settings.qqAppId = metaString(meta, "egls_qq_app_id");
		Settings.facebookAppId = metaString(meta, "egls_facebook_app_id");
		Settings.facebookUserFriendsEnable = meta.getBoolean("egls_facebook_user_friends_enable", false);
		Settings.googlePublicKey = metaString(meta, "egls_google_public_key");
		Settings.oneStoreAppId = metaString(meta, "egls_onestore_app_id");
		Settings.alipayAppId = metaString(meta, "egls_alipay_app_id");
		Settings.packageName = app.getPackageName();
		AppUtil.recordRun(app);
	}

	/** 數字寫成的值(如QQ app id)也當字串讀 */
	private static String metaString(Bundle meta, String key) {
		Object value = meta.get(key);
		// A numeric meta-data value such as 1101 arrives as an Integer and is returned as the text
		// 1101; a missing key gives an empty string, never null.
		return value == null ? "" : String.valueOf(value);
	}

	/** 遊戲Activity的生命週期轉給各組件 */
	private static void registerLifecycle(Application app) {
		// Identity guard so a repeated initActivity on the same Application does not add a second
		// set of callbacks and double every forwarded event.
		if (lifecycleApp == app) {
			return;
		}
		lifecycleApp = app;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}

			public void onActivityResumed(Activity a) {
				// Only the stored game activity is forwarded; other activities, such as the
				// permission screen, are ignored. gameActivity is read when the event fires, so a
				// later initActivity with a new activity redirects forwarding to it.
				if (a == gameActivity) {
					EglsWatcher.getInstance().onResume();
					AdMobHelper.getInstance().onResume();
					EglsPaymentHelper.getInstance().onResume();
				}
			}

			public void onActivityPaused(Activity a) {
				if (a == gameActivity) {
					EglsWatcher.getInstance().onPause();
					AdMobHelper.getInstance().onPause();
				}
			}

			public void onActivityDestroyed(Activity a) {
				if (a == gameActivity) {
					AdMobHelper.getInstance().onDestroy();
					EglsPaymentHelper.getInstance().onDestroy();
				}
			}
		});
	}

	/** 登入頁的結果轉給各登入組件 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every login helper receives every result, whatever its request code.
		TencentHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		GoogleGamesHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		GoogleSignInHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	private static List<String> getDeniedPermissions() {
		List<String> denied = new ArrayList<>();
		// Below Android 6.0 runtime permissions are granted at install, so the list stays empty
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : necPermList) {
				if (gameActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					denied.add(permission);
				}
			}
		}
		return denied;
	}

	public static void requestNecessaryPermissions(int requestCode) {
		List<String> denied = getDeniedPermissions();
		if (!denied.isEmpty()) {
			// Only permissions still denied are requested; with none denied, no request is made
			// and no permission result arrives.
			gameActivity.requestPermissions(denied.toArray(new String[0]), requestCode);
		}
	}

	public static int getRequestCode() {
		return requestCode;
	}

	public static void setSDKActionHandler(SDKActionHandler handler) {
		sdkActionHandler = handler;
	}

	public static boolean isHaveSDKActionHandler() {
		return sdkActionHandler != null;
	}

	public static SDKActionHandler getSDKActionHandler() {
		return sdkActionHandler;
	}

	public static void setSDKPurchaseHandler(SDKPurchaseHandler handler) {
		sdkPurchaseHandler = handler;
	}

	public static boolean isHaveSDKPurchaseHandler() {
		return sdkPurchaseHandler != null;
	}

	public static SDKPurchaseHandler getSDKPurchaseHandler() {
		return sdkPurchaseHandler;
	}

	/**
	 * Exact, case-sensitive comparisons: a value of cn is not a CN publishment.
	 */
	public static boolean isCNPublishment() {
		return "CN".equals(Settings.eglsPublishmentArea);
	}

	public static boolean isTWPublishment() {
		return "TW".equals(Settings.eglsPublishmentArea);
	}

	public static boolean isKRPublishment() {
		return "KR".equals(Settings.eglsPublishmentArea);
	}

	/**
	 * Pay channel checks also compare exactly, so at most one of them is true, and all are false
	 * for an empty or unlisted channel.
	 */
	public static boolean isEglsPay() {
		return "EGLS".equals(Settings.eglsPayChannel);
	}

	public static boolean isGooglePay() {
		return "GOOGLE".equals(Settings.eglsPayChannel);
	}

	public static boolean isMycardPay() {
		return "MYCARD".equals(Settings.eglsPayChannel);
	}

	public static boolean isOneStorePay() {
		return "ONESTORE".equals(Settings.eglsPayChannel);
	}

	public static boolean isGashPay() {
		return "GASH".equals(Settings.eglsPayChannel);
	}

	public static boolean isAdyenPay() {
		return "ADYEN".equals(Settings.eglsPayChannel);
	}

	public static boolean isCPGame() {
		return cpGame;
	}
}
