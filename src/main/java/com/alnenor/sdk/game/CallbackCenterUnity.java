/*
 * Bridges Unity script calls to the platform SDK wrapper QilePlugin and routes SDK results back
 * into Unity scenes. Request methods remember the name of the Unity GameObject that asked, then
 * usually post the actual SDK call onto the main thread through a lazily created Handler. Result
 * methods such as loginSuccess and paySuccess are invoked from QilePlugin's SDK callbacks. They
 * send a UnityMessageHelper message to whichever target the matching request stored. All state is
 * static and shared, so a result reaches the GameObject named by the most recent request of that
 * kind.
 */
package com.alnenor.sdk.game;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alnenor.sdk.open.QilePlugin;
import com.alnenor.sdk.unity.UnityAction;
import com.alnenor.sdk.unity.UnityMessageHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class CallbackCenterUnity {

	/**
	 * Together with lastFinishTime this debounces onFinish: while the flag is set and less than
	 * 100 ms have passed, further exit requests are dropped.
	 */
	public static boolean exitshow = false;
	private static long lastFinishTime = System.currentTimeMillis();
	private static final int REQUEST_ACHIEVEMENTS = 5001;
	private static final int REQUEST_LEADERBOARD = 5002;
	private static final String LOG = "hyg";
	private static Handler handler;

	/**
	 * Names of the GameObjects that results are sent to. Each is overwritten by its request
	 * method, so only the latest requester is notified. login_target starts as "MainCamera", so a
	 * login result has a destination even before startLogin runs.
	 */
	private static String finish_target = null;
    private static String login_target = "MainCamera";
    private static String share_target = null;
    private static String pay_target = null;
	public static String mProductId = "";
    private static String edithead_target = null;
	private static String av_target = "";
	private static String payinfo_target="";

    /**
     * 退出
     *
     * @param target
     */
    public static void onFinish(String target, int type) {
		// A flag older than 100 ms is cleared first. Example: with calls at 0 ms and 50 ms, only
		// the first is posted; a call at 150 ms goes through again.
		if(System.currentTimeMillis() - lastFinishTime > 100) {
			exitshow = false;
		}
        if(exitshow) {
			return;
		}
        finish_target = target;
		exitshow = true;
		lastFinishTime = System.currentTimeMillis();
        // Posted to the main thread like the other SDK calls; type is forwarded unchanged, and
        // QilePlugin.onFinish acts only on 2, 3 and 4.
        post(new Runnable() {
            @Override
            public void run() {
                QilePlugin.inst().onFinish(type);
            }
        });
    }
    
    public static void UpDateGame(String url){
    	Uri uri = Uri.parse(url);
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	getActivity().startActivity(intent);
    }

    /**
     * 打开网页（当前为空实现）
     */
    public static void openWebView(final String target, final String url, final String titleText) {
        post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 登录
     */
    public static void startLogin(String target, boolean isExchangeAccount) {
        Log.d(LOG, "调用了登录");
        login_target = target;
        // Logout and GameExit report to finish_target, so a login request also makes this object
        // the receiver of those messages.
        finish_target = target;
        post(new Runnable() {
            @Override
            public void run() {
                QilePlugin.inst().login(isExchangeAccount);
            }
        });
    }

    public static void  swtichLogin(final String userName){
        QilePlugin.inst().swtichLogin();
    }

    /**
     * 复制
     *
     * @param copystr
     */
    public static void copyString(String copystr) {
        // The clipboard is written on the main looper. A throwaway Handler bound to it receives an
        // empty message and performs the copy in handleMessage, so the calling thread never
        // touches the ClipboardManager itself.
        Handler mHandler = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText(null, copystr));
            }
        };
        mHandler.sendEmptyMessage(0);
    }

    public static void GameStat(String statMsg, String uid) {
        System.out.println("btnName:" + statMsg);
        System.out.println("uuid:" + uid);

    }

    /**
     * 返回渠道Id
     *
     * @return
     */
    public static String getChannelId() {
        return QileDeviceInfoHelper.inst().getChannelID();
    }

    /**
     * 返回设备型号
     *
     * @return
     */
    public static String getDeviceName() {
        return QileDeviceInfoHelper.inst().getMobileType();
    }

    public static void startPay(String productId, final String payInfo) {
        // Pay results always go to "MainCamera", whoever made the request.
        pay_target = "MainCamera";
        // The JSON is parsed on the calling thread. Invalid payInfo only prints a stack trace and
        // starts no payment; the required keys are checked later by QilePlugin.pay.
        try {
            final JSONObject data = new JSONObject(payInfo);
            post(new Runnable() {
                @Override
                public void run() {
                    QilePlugin.inst().pay(data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startEditHead(final String target) {
        edithead_target = "MainCamera";
    }

    public static void changeAccount(String message) {
        UnityMessageHelper.sendMessage(login_target, UnityAction.ChangeAccount, message);
    }

    public static void sendExtraData(String type, final String sendInfo) {
        // Unlike most requests, this runs on the calling thread instead of being posted.
        try {
            final JSONObject data = new JSONObject(sendInfo);
            QilePlugin.inst().sendExtraData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void openAv(String target, String uri, int type, String data) {
        Log.d(LOG, "openAV");
        av_target = target;

    }
    
    /**
     * 登陆成功
     */
    public static void loginSuccess(String channelMark, String directToken) {
        // Builds a pipe-separated record of platform id, channelMark, directToken, channel id,
        // driver id and app id. QilePlugin passes the SDK uid as channelMark and the token as
        // directToken. Example: uid "u1" and token "t1" give "P|u1|t1|C|D|A", where P, C, D and A
        // are the device-info values.
        String message = QileDeviceInfoHelper.inst().getPlatID() + "|" + channelMark + "|" + directToken + "|"
                + QileDeviceInfoHelper.inst().getChannelID() + "|" + QileDeviceInfoHelper.inst().getDriverId() + "|" +
                QileDeviceInfoHelper.inst().getAppID();
        Log.d(LOG, "param" + message);
        UnityMessageHelper.sendMessage(login_target, UnityAction.LoginSuccess, message);
    }

    /**
     * 支付成功
     *
     * @param orderID
     * @param payType
     */
    public static void paySuccess(String orderID, String payType) {
        String message = orderID + "|" + payType;
        Log.d("walila", "param>>" + message);
        UnityMessageHelper.sendMessage(pay_target, UnityAction.PaySuccess, message);
    }

	/**
	 * 支付失败
	 *
	 * @param payType
	 */
	public static void payFail(String payType) {
		// The leading "|" leaves the first field empty where paySuccess puts the order id, keeping
		// the same two-field layout. Example: payType "ch" becomes "|ch".
		String message = "|" + payType;
		Log.d("walila", "param>>" + message);
		UnityMessageHelper.sendMessage(pay_target, UnityAction.PayFail, message);
	}

    /**
     * 退出成功
     *
     * @param order
     */
    public static void finishSuccess(String order) {
		// The order string is passed through unchanged to the object stored by onFinish or
		// startLogin.
		UnityMessageHelper.sendMessage(finish_target, UnityAction.FinishSuccess, order);
    }

    public static void adaption(String bundleName) {
    }

    public static void uploadSuccess(String targetObjectName) {
        UnityMessageHelper.sendMessage(edithead_target, UnityAction.NewHeadUpload, targetObjectName);
    }

    public static void shareSuccess(String targetObject) {
        UnityMessageHelper.sendMessage(share_target, UnityAction.ShareSuccess, targetObject);

    }

	public static void avPlaySuccess() {
		UnityMessageHelper.sendMessage(av_target, UnityAction.AvPlaySuccess, "1");
	}

	public static void openShare(String title, String content, String contentUrl, String imageUrl, String target, String sharetype) {
	}


	private static void post(Runnable runnable) {
		getHandler().post(runnable);
	}

	private static void unregistUploadHeadReceiver() {
	}

	private static Handler getHandler() {
		// Created on first use from UnityPlayer.currentActivity, so the first posted call needs a
		// current Activity; later calls reuse the same main-looper Handler.
		if (handler == null) {
			handler = new Handler(getActivity().getMainLooper());
		}
		return handler;
	}

	private static Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	public static void gotoMarket(String url) {
		Intent intent = new Intent("android.intent.action.VIEW");
		// Tries the store app through a market: URI first, then the web store page.
		// resolveActivity checks that some app can handle each intent before starting it, and a
		// toast is shown when neither resolves.
		intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			getActivity().startActivity(intent);
		} else {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				getActivity().startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您没安装应用市场和浏览器，请安装后尝试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void initGoogApi(Activity activity) {
	}

	public static void submitScore(String id, String tempScore) {
	}

	public static void showRanking(String id) {
	}

	public static void showAchievements(String data) {
	}

	public static void unlockAchievements(String id, String data) {
	}

	public static void startShowInfo(String data) {
	}

	private static void checkIsNeedToUpdateGame(final String targetObject, final boolean isNeedToInstall) {
	}

	public static void startGetPayInfo(String target) {
		payinfo_target=target;
	}

	 public static void Logout() {
	        
	        // Logout and GameExit carry no payload and go to finish_target, which is set by
	        // onFinish or startLogin.
	        UnityMessageHelper.sendMessage(finish_target,UnityAction.LogOut);
	    }

	    public static void GameExit() {
	        UnityMessageHelper.sendMessage(finish_target,UnityAction.GameExit);

	    }

	/**
	 * Returns "" if json is not valid JSON.
	 */
	public static String invokeMethod(String json) {
		try {
			final JSONObject data = new JSONObject(json);
			// Any exception thrown by the delegate is caught as well and yields the same empty
			// string.
			return QilePlugin.inst().invokeMethod(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
