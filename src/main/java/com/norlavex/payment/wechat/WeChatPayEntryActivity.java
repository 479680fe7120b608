/*
 * Receives WeChat SDK callbacks and turns a payment result into a call on the purchase callback
 * that WeChatPayHelper stored when the payment started. Each incoming intent goes to the helper's
 * shared SDK handle, which calls onReq or onResp on this activity. When the handle does not take
 * the intent, the activity finishes at once. Every response closes the activity after it is
 * handled.
 */
package com.norlavex.payment.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.support.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeChatPayHelper.getInstance().getIWXAPI().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; without it handleIntent would re-read
        // the intent that first started the activity.
        setIntent(intent);
        if (!WeChatPayHelper.getInstance().getIWXAPI().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    public void onReq(BaseReq req) {
        LogUtil.debug("WeChatPayEntryActivity -> onReq():type = " + req.getType());
        // Requests are only logged; no request type triggers any action.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: {
                break;
            }

            default:
                break;
        }

    }

    public void onResp(BaseResp resp) {
        LogUtil.debug("WeChatPayEntryActivity -> onResp():type = " + resp.getType());
        // Only pay responses reach the purchase callback; auth and message responses are logged
        // and dropped.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                onPurchaseResponse(resp);
                break;
            default:
                break;
        }
        // finish runs for every response type, including the types ignored above, so the activity
        // never stays open after a response.
        finish();
    }

    private void onPurchaseResponse(BaseResp resp) {
        LogUtil.debug("WeChatPayEntryActivity -> onPurchaseResponse():errCode = " + resp.errCode);
        // Example: ERR_USER_CANCEL leads to onCancel, and any code other than ERR_OK and
        // ERR_USER_CANCEL goes to onError with the SDK's code and message. When no callback is
        // stored, the result is only logged.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (WeChatPayHelper.getInstance().getWeChatPurchaseCallback() != null) {
                    WeChatPayHelper.getInstance().getWeChatPurchaseCallback().onSuccess();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (WeChatPayHelper.getInstance().getWeChatPurchaseCallback() != null) {
                    WeChatPayHelper.getInstance().getWeChatPurchaseCallback().onCancel();
                }
                break;
            default:
                if (WeChatPayHelper.getInstance().getWeChatPurchaseCallback() != null) {
                    WeChatPayHelper.getInstance().getWeChatPurchaseCallback().onError(resp.errCode, resp.errStr);
                }
                break;
        }
    }

}
