/*
 * Launches the Gash client SDK screen and turns its result into purchase callbacks, from a lazily
 * created singleton. checkState marks the helper ready when EglsBase reports Gash as enabled.
 * requestPurchase starts SdkActivity with the order info and token under REQUEST_CODE. The host
 * forwards the activity result to onActivityResult, which parses the SDKRESULT JSON and reports
 * onFinish only for status "S" with code "0000", and onError otherwise.
 */
package com.norlavex.payment.gash;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.LogUtil;
import com.gashpoint.gpclientsdk.SdkActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GashHelper
{
    /**
     * Must match the request code passed to startActivityForResult in requestPurchase for the
     * result to be recognised.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Only this result code makes the payload get parsed; RESULT_OK (-1), RESULT_CANCELED (0) and
     * any other code go straight to onError.
     */
    public static final int RESULT_CODE = 1;

    private static final int RESULT_INIT_GASHWITHOUT_APP = 3;

    private static final int RESULT_INIT_GASH_SUCCESS = 0;

    private static final int RESULT_INIT_GASH_WITHOUT_PARAM = 1;

    private static final int RESULT_INIT_GASH_WITHOUT_ABLE = 2;

    private static final int RESULT_INIT_GASH_WITHOUT_NOTIFY_URL = 4;

    private static GashHelper instance;

    private boolean checkState = false;

    private GashHelper()
    {
    }

    public static synchronized GashHelper getInstance()
    {
        if(GashHelper.instance == null)
        {
            GashHelper.instance = new GashHelper();
        }

        return GashHelper.instance;
    }

    public void checkState(final Activity activity)
    {
        int resultCode = RESULT_INIT_GASH_SUCCESS;

        do
        {
            if(!EglsBase.isGashPay())
            {
                resultCode = GashHelper.RESULT_INIT_GASH_WITHOUT_ABLE;

                break;
            }
        }
        while(false);

        // A failed check clears the flag, so readiness always reflects the latest call.
        if(resultCode != GashHelper.RESULT_INIT_GASH_SUCCESS)
        {
            this.checkState = false;

            LogUtil.debug("GashHelper -> checkState():resultCode = " + String.valueOf(resultCode));
        }
        else
        {
            this.checkState = true;

            LogUtil.debug("GashHelper -> checkState():resultCode = " + String.valueOf(resultCode));
        }
    }

    public boolean isReady()
    {
        return this.checkState;
    }

    /**
     * When ready and a purchase handler exists, the handler gets either onFinish or onError.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data, final TradeInfo tradeInfo)
    {
        if(this.isReady())
        {
            if((requestCode == GashHelper.REQUEST_CODE) && (GashHelper.RESULT_CODE == resultCode))
            {
                final String sdkResult = data.getStringExtra("SDKRESULT");
                LogUtil.debug("GashHelper -> onActivityResult():sdkResult = " + String.valueOf(sdkResult));

                try
                {
                    final JSONObject response = new JSONObject(sdkResult);
                    // optString with a default means missing keys end up as empty strings that
                    // fail the match below instead of throwing.
                    final String transactionStatus = response.optString("PAY_STATUS", "");
                    final String transactionCode = response.optString("PAY_RCODE", "");

                    // Both fields must match: for example PAY_STATUS "S" with PAY_RCODE "0001" is
                    // reported as an error.
                    if("S".equals(transactionStatus) && "0000".equals(transactionCode))
                    {
                        if(EglsBase.isHaveSDKPurchaseHandler())
                        {
                            EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
                        }

                        // Returning here keeps a success from falling through to onError below.
                        return;
                    }
                }
                catch(final JSONException e)
                {
                    // Malformed JSON is only logged and then reported through onError below.
                    e.printStackTrace();
                }
            }

            // Reached for a wrong request or result code, an unsuccessful payment or unparseable
            // JSON.
            if(EglsBase.isHaveSDKPurchaseHandler())
            {
                EglsBase.getSDKPurchaseHandler().onError();
            }
        }
    }

    public void requestPurchase(final Activity activity, final TradeInfo tradeInfo, final String token)
    {
        if(this.isReady())
        {
            final Intent intent = new Intent(activity, SdkActivity.class);
            // The Gash screen gets the order info from TradeInfo as COID along with the caller's
            // token.
            intent.putExtra("COID", tradeInfo.getEglsOrderInfo());
            intent.putExtra("TOKEN", token);

            // The result arrives in the host activity's onActivityResult, which has to forward it
            // here.
            activity.startActivityForResult(intent, GashHelper.REQUEST_CODE);
        }
    }
}
