/*
 * Keeps one shared WeChat SDK handle and the caller's purchase callback, so a payment started here
 * can be finished by the entry activity that receives the WeChat response. checkState must run
 * first: it sets the ready flag only when both the app id and the secret in Settings are
 * non-empty. While that flag is false, requestPurchase does nothing. A ready purchase creates and
 * registers the SDK handle once, stores the callback and sends a pay request, and the entry
 * activity later reads that same handle and callback through the getters.
 */
package com.norlavex.payment.wechat;

import android.app.Activity;
import android.text.TextUtils;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.LogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayHelper {

    /**
     * Codes that checkState writes to the debug log to show why the helper is or is not ready.
     */
    private static final int RESULT_INIT_WECHAT_SUCCESS = 0;
    private static final int RESULT_INIT_WECHAT_WITHOUT_APPID = 1;
    private static final int RESULT_INIT_WECHAT_WITHOUT_SECRET = 2;
    private static final int RESULT_INIT_WECHAT_WITHOUT_APP = 3;

    /**
     * Created lazily under the class lock in getInstance, so every caller shares one helper along
     * with its handle and callback.
     */
    private static WeChatPayHelper instance;

    private IWXAPI mIWXAPI;
    /**
     * Replaced on each ready requestPurchase; the entry activity reports to whichever callback was
     * stored last.
     */
    private WeChatPurchaseCallback mWeChatPurchaseCallback = null;

    private boolean checkState = false;
    private int THUMB_SIZE = 0;

    public static synchronized WeChatPayHelper getInstance() {
        if (instance == null) {
            instance = new WeChatPayHelper();
        }
        return instance;
    }

    private WeChatPayHelper() {
    }

    /**
     * The context argument is not read, so the result depends only on Settings. Example: with an
     * app id set but an empty secret, the log shows 2 and the helper stays not ready.
     */
    public void checkState(Activity context) {
        if (TextUtils.isEmpty(Settings.wxAppId)) {
            LogUtil.debug("WeChatPayHelper -> checkState():resultCode = " + RESULT_INIT_WECHAT_WITHOUT_APPID);
            checkState = false;
            return;
        }

        if (TextUtils.isEmpty(Settings.wxSecret)) {
            LogUtil.debug("WeChatPayHelper -> checkState():resultCode = " + RESULT_INIT_WECHAT_WITHOUT_SECRET);
            checkState = false;
            return;
        }
        LogUtil.debug("WeChatPayHelper -> checkState():resultCode = " + RESULT_INIT_WECHAT_SUCCESS);
        checkState = true;
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * When the helper is not ready, this returns without calling the callback at all. A missing
     * WeChat app shows a toast and reports onCancel rather than onError. The other fields pass
     * through unchanged, and the package value is the fixed string the pay request carries.
     */
    public void requestPurchase(final Activity activity, final String partnerId, final String prepayId, final String nonceStr, final String timeStamp, final String sign, final WeChatPurchaseCallback callback) {
        if (isReady()) {
            init(activity);
            mWeChatPurchaseCallback = callback;
            if (!checkInstallation()) {
                LogUtil.toast(activity, activity.getString(R.string.egls_share_wx_uninstalled));
                if (mWeChatPurchaseCallback != null) {
                    mWeChatPurchaseCallback.onCancel();
                }
            } else {
                if (mIWXAPI != null) {
                    PayReq req = new PayReq();
                    req.appId = Settings.wxAppId;
                    req.partnerId = partnerId;
                    req.prepayId = prepayId;
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = nonceStr;
                    req.timeStamp = timeStamp;
                    req.sign = sign;
                    mIWXAPI.sendReq(req);
                } else {
                    if (mWeChatPurchaseCallback != null) {
                        mWeChatPurchaseCallback.onCancel();
                    }
                }
            }
        }
    }

    public IWXAPI getIWXAPI() {
        return mIWXAPI;
    }

    public WeChatPurchaseCallback getWeChatPurchaseCallback() {
        return mWeChatPurchaseCallback;
    }

    /**
     * False when the handle was never created, which sends requestPurchase down the not-installed
     * path.
     */
    private boolean checkInstallation() {
        return mIWXAPI != null ? mIWXAPI.isWXAppInstalled() : false;
    }

    private void init(Activity context) {
        if (!isReady()) {
            return;
        }

        // The handle is built and registered only once, so later calls reuse it even if
        // Settings.wxAppId has since changed.
        if (mIWXAPI == null) {
            mIWXAPI = WXAPIFactory.createWXAPI(context, Settings.wxAppId);
            mIWXAPI.registerApp(Settings.wxAppId);
        }
        THUMB_SIZE = 0;
        if (THUMB_SIZE == 0) {
            THUMB_SIZE = 150;
        }
    }

    public interface WeChatPurchaseCallback {
        public void onSuccess();

        public void onCancel();

        public void onError(int code, String msg);
    }

}
