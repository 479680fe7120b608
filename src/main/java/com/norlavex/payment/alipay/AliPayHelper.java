/*
 * Gates Alipay payments behind an app ID check held in a lazily created singleton. checkState
 * rewrites Settings.alipayAppId when it holds one of three short keys and marks the helper ready
 * when the resulting value is not empty. requestPurchase then runs PayTask.payV2 on a new thread
 * and passes the result status string to the callback on that same thread. checkInstallation looks
 * up the Alipay package and reports whether it is installed.
 */
package com.norlavex.payment.alipay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.PayTask;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.util.Map;

public class AliPayHelper
{
    /**
     * Full app IDs that checkState substitutes for the matching short keys in
     * Settings.alipayAppId.
     */
    private static final String APP_ID_BJEGLS = "YOUR_ALIPAY_APP_ID_BJEGLS";

    private static final String APP_ID_XJEGLS = "YOUR_ALIPAY_APP_ID_XJEGLS";

    private static final String APP_ID_BJZJQK = "YOUR_ALIPAY_APP_ID_BJZJQK";

    private static final int RESULT_INIT_ALIPAY_SUCCESS = 0;

    private static final int RESULT_INIT_ALIPAY_WITHOUT_APPID = 1;

    private static final int RESULT_INIT_ALIPAY_WITHOUT_ABLE = 2;

    private static final int RESULT_INIT_ALIPAY_WITHOUT_APP = 3;

    private static final int RESULT_INIT_ALIPAY_WITHOUT_NOTIFY_URL = 4;

    private static AliPayHelper instance;

    private boolean checkState = false;

    private AliPayHelper()
    {
    }

    public static synchronized AliPayHelper getInstance()
    {
        if(AliPayHelper.instance == null)
        {
            AliPayHelper.instance = new AliPayHelper();
        }

        return AliPayHelper.instance;
    }

    public void checkState(final Activity activity)
    {
        int resultCode = RESULT_INIT_ALIPAY_SUCCESS;

        do
        {
            // Settings is changed in place: "XJEGLS" becomes APP_ID_XJEGLS, and a later call then
            // matches none of the keys and leaves the value as it is.
            if(Settings.alipayAppId.equals("BJEGLS"))
            {
                Settings.alipayAppId = AliPayHelper.APP_ID_BJEGLS;
            }
            else if(Settings.alipayAppId.equals("XJEGLS"))
            {
                Settings.alipayAppId = AliPayHelper.APP_ID_XJEGLS;
            }
            else if(Settings.alipayAppId.equals("BJZJQK"))
            {
                Settings.alipayAppId = AliPayHelper.APP_ID_BJZJQK;
            }

            // Any value other than the three keys is kept as given, so only a value
            // FormatUtil.isEmpty reports as empty fails the check.
            if(FormatUtil.isEmpty(Settings.alipayAppId))
            {
                resultCode = RESULT_INIT_ALIPAY_WITHOUT_APPID;

                break;
            }
        }
        while(false);

        if(resultCode == RESULT_INIT_ALIPAY_SUCCESS)
        {
            this.checkState = true;

            LogUtil.debug("AliPayHelper -> checkState():resultCode = " + String.valueOf(resultCode));
        }
        else
        {
            // A failed check clears the flag, so a later failing call undoes an earlier success.
            this.checkState = false;

            LogUtil.debug("AliPayHelper -> checkState():resultCode = " + String.valueOf(resultCode));
        }

    }

    public boolean isReady()
    {
        return this.checkState;
    }

    public void requestPurchase(final Activity activity, final String orderInfo, final OnAliPayResultCallback callback)
    {
        if(this.isReady())
        {
            // payV2 blocks until the payment ends, hence the worker thread; the callback also runs
            // on that thread, so any UI work in it needs moving to the main thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    final PayTask alipay = new PayTask(activity);
                    final Map<String, String> result = alipay.payV2(orderInfo, true);
                    final AliPayResult aliPayResult = new AliPayResult(result);

                    final String resultStatus = aliPayResult.getResultStatus();

                    if(callback != null)
                    {
                        callback.onPayResult(resultStatus);
                    }
                }
            }).start();
        }
        else
        {
            if(callback != null)
            {
                // When not ready the callback gets the status "1", on the calling thread.
                callback.onPayResult("1");
            }
        }
    }

    public boolean checkInstallation(final Activity activity)
    {
        if(this.isReady())
        {
            PackageInfo packageInfo;

            try
            {
                // A NameNotFoundException is treated as not installed and returns false.
                packageInfo = activity.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            }
            catch(final PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();

                return false;
            }

            return packageInfo != null;
        }

        return false;
    }

    public interface OnAliPayResultCallback
    {
        void onPayResult(String resultStatus);
    }
}
