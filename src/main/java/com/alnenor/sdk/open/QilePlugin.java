/*
 * Singleton wrapper around the EglsPlatform SDK, used by CallbackCenterUnity. init must run first
 * with the game Activity: it registers the SDK callback handler, whose login and pay callbacks
 * report back through CallbackCenterUnity. Login results are cached in UserInfoManager, so a
 * repeated login request can be answered without calling the SDK again. Account switches clear
 * that cache before asking the SDK to switch. Other methods turn JSON requests from Unity into SDK
 * calls for payment, exit, analytics events and entering the user centre.
 */
package com.alnenor.sdk.open;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.utils.AppUtil;
import com.alnenor.sdk.game.CallbackCenterUnity;
import com.alnenor.sdk.game.QileDeviceInfoHelper;
import com.alnenor.sdk.game.UserInfoManager;

import java.util.Map;

import org.json.JSONObject;

public class QilePlugin {
	private static QilePlugin qileSDK = null;
	private static final Object _lock = new Object();
	private Activity _activity;

	public static QilePlugin inst() {
		if (qileSDK == null) {
			synchronized (_lock) {
				if (qileSDK == null) {
					qileSDK = new QilePlugin();
				}
			}
		}
		return qileSDK;
	}

	public Activity getActivity() {
		return _activity;
	}

	public void init(Activity activity){

		_activity = activity;

		EglsPlatform.initActivity(_activity, AppUtil.getVersionName(_activity), new SDKActionHandler() {

			@Override
			public void onHandleInit(int result, String responseJson) {

			}

			@Override
			public void onHandleLogin(int result, String token, String uid, String accountType, String nickName, String responseJson) {

				// A login is reported only for a zero result with both uid and token present; any
				// other outcome sends Unity no message.
				if (result == 0 && uid != null && token != null) {
					UserInfoManager.inst().setUserInfo(uid, token);
					CallbackCenterUnity.loginSuccess(uid, token);
				}

			}

			@Override
			public void onHandlePay(int result, TradeInfo tradeInfo) {
				// Code 0 sends the order id with PaySuccess, any other code PayFail; the pay type is the pay channel.
				if (result == 0) {
					CallbackCenterUnity.paySuccess(tradeInfo.getEglsOrderInfo(), QileDeviceInfoHelper.inst().getChannelID());
				} else {
					CallbackCenterUnity.payFail(QileDeviceInfoHelper.inst().getChannelID());
				}
			}

			@Override
			public void onHandleShare(int sessionNum, int channel, String result) {

			}

			@Override
			public void onHandleExit(boolean isExit) {
				if (isExit){
					// The whole process ends once the SDK confirms the exit.
					System.exit(0);
				}
			}

			@Override
			public void onAdShow() {

			}

			@Override
			public void onAdError() {

			}

			@Override
			public void onAdClose() {

			}

			@Override
			public void onAdSkip() {

			}

			@Override
			public void onHandleTokenFailure() {

			}

			@Override
			public void onHandleAgreement(boolean isComplete) {

			}

			@Override
			public void onHandleChannelBind(int result, String accountType, String nickName) {

			}

			@Override
			public void onHandleProfile(int result, String message) {

			}

			@Override
			public void onHandleAppsFlyerData(int ret, int reason, Map<String, String> eventDatas) {

			}
		});

	}


	public void log(String message) {
		Log.i("egslsdk", message);
	}

	/**
	 * 登录
	 */
	public void login(boolean isExchangeAccount) {
		if (isExchangeAccount){
			//退出登录（和切换账号的效果一样）
			UserInfoManager.inst().setUserInfo(null, null);
			EglsPlatform.eglsSwitch();

		}else {
			// Cached credentials are reused unless both uid and token are null. The cache is
			// filled by onHandleLogin and cleared by switching accounts.
			if (UserInfoManager.inst().getUid() == null && UserInfoManager.inst().getToken() == null) {
				loginSDK();
			} else {
				CallbackCenterUnity.loginSuccess(UserInfoManager.inst().getUid(), UserInfoManager.inst().getToken());
			}
		}
	}

	/**
	 * 切换账号
	 */
	public void swtichLogin() {
		UserInfoManager.inst().setUserInfo(null, null);
		EglsPlatform.eglsSwitch();

	}

	/**
	 * 支付
	 * @param data
	 */
	public void pay(JSONObject data) {
		try {
			// Every key is required: getString throws for a missing one, which skips the payment
			// and shows the toast instead.
			String money = data.getString("money");
			String productId = data.getString("productid");
			String shopName = data.getString("itemname");
			String playerId = data.getString("userid");
			String roleId = data.getString("roleid");
			String orderId = data.getString("orderid");
			String serverId = data.getString("zoneid");
			// Packs the identifiers into one comma-joined string in a fixed order. Example: userid
			// "u1", roleid "r2", orderid "o3", zoneid "z4" and productid "p5" give
			// "u1,r2,o3,z4,p5".
			String extraData = playerId + "," + roleId + "," + orderId + "," + serverId + "," + productId;
			String pic = "";
			EglsPlatform.eglsPay(money, productId, shopName, extraData,pic);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "参数不正确,extdata不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 结束
	 * @param type 结束类型，2、3、4 时退出 SDK，4 时同时结束进程
	 */
	public void onFinish(int type) {
		// Types 2, 3 and 4 all close the SDK; only 4 also kills this process, and any other type
		// does nothing.
		if (type == 2) {
			EglsPlatform.eglsExit();
		} else if (type == 3) {
			EglsPlatform.eglsExit();
		} else if (type == 4) {
			EglsPlatform.eglsExit();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	public void sendExtraData(JSONObject data) {
		try {

			// A missing or non-numeric stattype throws and is caught below, so nothing is tracked.
			int statType = data.getInt("stattype");
			// level and vipLevel are parsed only by the stat types that use them (4 and 6). A
			// missing or non-numeric value aborts those types alone.
			String level = data.optString("level");
			String vipLevel = data.optString("vipLevel");

			String eventName="";
			// Types 1 and 3 map to the same event name.
			if (statType == 2) {
				eventName = "event_new_character";
			} else if (statType == 1) {
				eventName = "event_one_splash_image";
			} else if (statType == 3) {
				eventName = "event_one_splash_image";
			} else if (statType == 4) {
				// Example: stattype 4 with level "12" tracks "event_level_12".
				eventName = "event_level_" + Integer.parseInt(level);
			}else if (statType == 10) {
				eventName = "event_tutorial_start";
			} else if (statType == 9) {
				eventName = "event_tutorial_complete";
				String timestamp = System.currentTimeMillis() + "";
				// Type 9 sends both this Facebook tutorial event and the tracker event below.
				EglsPlatform.getFacebookLogger().logCompletedTutorialEvent(timestamp, true);
			} else if (statType == 6) {
				eventName = "event_vip_"+Integer.parseInt(vipLevel);
			} else if (statType == 8) {
				eventName = "event_visit_shop";
			} else if (statType == 11) {
				// Type 11 logs only a Facebook spend event and returns before the tracker call;
				// unknown types also return without tracking.
				String timestamp = System.currentTimeMillis() + "";
				EglsPlatform.getFacebookLogger().logSpentCreditsEvent(timestamp, "钻石", 20.0);
				return;
			} else {
				return;
			}
			EglsTracker.getInstance().trackEventCustom(eventName, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用SDK的登录方法
	 */
	private void loginSDK() {
		EglsPlatform.eglsLogin(1);
	}

	public String invokeMethod(JSONObject data) {
		try {
			// Only "UserCenter" triggers an SDK call. A missing method key is silently ignored,
			// and the return value is "" in every case.
			String method = data.getString("method");
			if ("UserCenter".equals(method)) {
				EglsPlatform.onEnterGame();
			}
		} catch (Exception e) {
		}
		return "";
	}
}
