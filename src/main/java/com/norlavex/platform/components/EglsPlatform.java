/*
 * Static entry points for the game. initActivity must run first: it registers the game's action
 * handler and wraps it in a purchase handler that closes the pay page and reports 0, 1 or 2 for
 * finish, cancel or error. It also stores the client version, initializes EglsPlatformHelper from
 * app meta-data and requests the SDK profile. Login, switch, pay and exit then open SDK activities
 * or dialogs on EglsBase.gameActivity, and pay adds role data from the cached account to its
 * intent.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.model.OrderInfo;
import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * 遊戲調用的靜態入口.
 */
public final class EglsPlatform {

	private EglsPlatform() {
	}

	/**
	 * handler must not be null, since each purchase callback except onStart and onTry calls it
	 * directly.
	 */
	public static void initActivity(Activity activity, String clientVersion, final SDKActionHandler handler) {
		LogUtil.debug("EglsPlatform -> initActivity():clientVersion = " + clientVersion);
		EglsBase.setSDKActionHandler(handler);
		// 支付結果 0 完成 / 1 取消 / 2 錯誤
		EglsBase.setSDKPurchaseHandler(new SDKPurchaseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(TradeInfo tradeInfo) {
				closePayPage();
				handler.onHandlePay(0, tradeInfo);
			}

			@Override
			public void onCancel() {
				closePayPage();
				handler.onHandlePay(1, null);
			}

			@Override
			public void onTry() {
			}

			@Override
			public void onError() {
				closePayPage();
				handler.onHandlePay(2, null);
			}
		});
		Settings.clientVersion = clientVersion;
		// The project id defaults to empty, and the region flag is true only when
		// egls_publishment_area is exactly "KR".
		Bundle meta = AppUtil.getAppMeta(activity);
		// 設定在 EglsBase 初始化時才讀入, 故此處直接讀 meta-data
		EglsPlatformHelper.getInstance().initSdk(activity, meta.getString("egls_project_id", ""),
				"KR".equals(meta.getString("egls_publishment_area")));
		EglsPlatformHelper.getInstance().requestSdkProfile();
	}

	/**
	 * The mode argument is only logged.
	 */
	public static void eglsLogin(int mode) {
		LogUtil.debug("EglsPlatform -> eglsLogin(" + mode + ")");
		// Returns without opening a second sign-in screen while a login is marked in progress.
		if (EglsPlatformHelper.getInstance().isLoginInProgress()) {
			return;
		}
		EglsBase.gameActivity.startActivity(new Intent(EglsBase.gameActivity, EglsSignInActivity.class));
	}

	/**
	 * Logs out and disables auto login first, so the sign-in screen skips the cached account and
	 * shows its chooser.
	 */
	public static void eglsSwitch() {
		LogUtil.debug("EglsPlatform -> eglsSwitch()");
		EglsPlatformNativeHelper.logout();
		EglsPlatformHelper.getInstance().setAutoLoginAllowed(false);
		eglsLogin(0);
	}

	/** 支付結果已出: 關閉訂單頁面及其進度框 */
	private static void closePayPage() {
		// Acts only when the helper's current activity is the pay activity; finish is posted to
		// that activity's UI thread, so this can be called from any thread.
		EglsBaseActivity page = EglsPlatformHelper.getInstance().getCurrentActivity();
		if (page instanceof EglsPayActivity) {
			page.hideProgress();
			page.runOnUiThread(page::finish);
		}
	}

	/**
	 * Delegates with an empty flag.
	 */
	public static void eglsPay(String amount, String productId, String productName, String cpOrderInfo, String pic) {
		eglsPay(amount, productId, productName, cpOrderInfo, pic, "");
	}

	/** flag: TYPE_FLAG_MYCARD_WEB, TYPE_FLAG_EC, TYPE_FLAG_EB 或 "" */
	public static void eglsPay(String amount, String productId, String productName, String cpOrderInfo, String pic, String flag) {
		Activity activity = EglsBase.gameActivity;
		Intent intent = new Intent(activity, EglsPayActivity.class);
		intent.putExtra("amount", amount);
		intent.putExtra("productId", productId);
		intent.putExtra("productName", productName);
		intent.putExtra("cpOrderInfo", cpOrderInfo);
		intent.putExtra("otherParam", pic);
		intent.putExtra("flag", flag);
		// Sandbox mode comes from the EGLS_SANDBOX_ENABLE meta-data and defaults to false; pic
		// travels as the otherParam extra.
		intent.putExtra("isSandboxMode", AppUtil.getAppMeta(activity).getBoolean("EGLS_SANDBOX_ENABLE", false));
		intent.putExtra("purchaseType", "inapp");
		intent.putExtra("payUnit", Settings.eglsPayCurrency);
		// Without a cached account, the server and role extras are left out of the intent.
		OrderInfo account = EglsPlatformHelper.getInstance().getCachedAccount();
		if (account != null) {
			intent.putExtra("serverId", account.getServerId());
			intent.putExtra("roleId", account.getRoleId());
			intent.putExtra("roleLevel", account.getRoleLevel());
			intent.putExtra("vipLevel", account.getVipLevel());
		}
		activity.startActivity(intent);
	}

	public static void eglsExit() {
		final Activity activity = EglsBase.gameActivity;
		// Confirming releases the helper before reporting true to the action handler, and
		// cancelling reports false; either report is made only if a handler is registered.
		DialogUtil.showDialog(activity, activity.getString(R.string.egls_agp_acc_exit_title),
				activity.getString(R.string.egls_agp_acc_exit_message), false,
				activity.getString(R.string.egls_agp_acc_exit_ok), (dialog, which) -> {
					dialog.dismiss();
					EglsPlatformHelper.getInstance().release();
					if (EglsBase.isHaveSDKActionHandler()) {
						EglsBase.getSDKActionHandler().onHandleExit(true);
					}
				},
				activity.getString(R.string.egls_agp_acc_cancel), (dialog, which) -> {
					dialog.dismiss();
					if (EglsBase.isHaveSDKActionHandler()) {
						EglsBase.getSDKActionHandler().onHandleExit(false);
					}
				});
	}

	public static FacebookLogger getFacebookLogger() {
		return FacebookLogger.getInstance();
	}

	/**
	 * Before an account is cached this does nothing.
	 */
	public static void onEnterGame() {
		if (EglsPlatformHelper.getInstance().getCachedAccount() != null) {
			EglsPlatformHelper.getInstance().startChannelBindIfNeeded();
		}
	}
}
