/*
 * Keeps the current activity and, by the publishing region that EglsBase reports, runs checkState
 * on the payment helpers for that region. Regions are tested in a fixed order, CN, then TW, then
 * KR, with every other region treated as international, so the first match decides which helpers
 * become ready. initActivity has to run before those helpers' purchase calls, which do nothing or
 * report failure until checked. onResume and onDestroy forward lifecycle events only to the
 * OneStore helper, and only under the same KR condition.
 */
package com.norlavex.payment.components;

import android.app.Activity;

import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.alipay.AliPayHelper;
import com.norlavex.payment.gash.GashHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.support.components.EglsBase;

/**
 * Payment Helper
 */
public class EglsPaymentHelper
{
    private static EglsPaymentHelper instance;

    private Activity mActivity = null;

    private EglsPaymentHelper()
    {
    }

    public static synchronized EglsPaymentHelper getInstance()
    {
        if(EglsPaymentHelper.instance == null)
        {
            EglsPaymentHelper.instance = new EglsPaymentHelper();
        }

        return EglsPaymentHelper.instance;
    }

    public void initActivity(final Activity activity)
    {
        this.mActivity = activity;

        //中版
        if(EglsBase.isCNPublishment())
        {
            //支付宝
            AliPayHelper.getInstance().checkState(activity);
            //微信支付
            WeChatPayHelper.getInstance().checkState(activity);
        }
        //台版
        else if(EglsBase.isTWPublishment())
        {
            GooglePlayHelper.getInstance().checkState(activity);

            //MyCard
            MyCardHelper.getInstance().checkState(activity);

            //Gash卡
            GashHelper.getInstance().checkState(activity);
        }
        else if(EglsBase.isKRPublishment())
        {
            GooglePlayHelper.getInstance().checkState(activity);
            OneStoreHelperV5.getInstance().checkState(activity);
        }
        //国际版
        else
        {
            // Reached by any region that is not CN, TW or KR.
            GooglePlayHelper.getInstance().checkState(activity);
            AdyenHelper.getInstance().checkState(activity);
        }
    }

    public void onResume()
    {
        // True only for KR when neither CN nor TW applies, matching the branch of initActivity
        // that checked OneStore.
        if(!EglsBase.isCNPublishment() && !EglsBase.isTWPublishment() && EglsBase.isKRPublishment())
        {
            OneStoreHelperV5.getInstance().onResume();
        }
    }

    public void onDestroy()
    {
        if(!EglsBase.isCNPublishment() && !EglsBase.isTWPublishment() && EglsBase.isKRPublishment())
        {
            OneStoreHelperV5.getInstance().onDestory();
        }
    }
}
