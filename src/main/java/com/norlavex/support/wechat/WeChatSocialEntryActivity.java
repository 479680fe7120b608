/*
 * Receives results that WeChat sends back through its Open SDK and hands them to the callbacks
 * held by WeChatSocialHelper. onCreate and onNewIntent both pass the current intent to the SDK's
 * handleIntent, which calls back onReq or onResp on this activity. An intent the SDK does not
 * handle closes the activity at once. onResp sends sign-in responses and all other types to
 * separate handlers, each mapping the error code to success, cancel or error, and then finishes.
 */
package com.norlavex.support.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.support.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatSocialEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false result means the SDK did not take the intent, so the activity finishes here
        // rather than staying open with nothing to do.
        if (!WeChatSocialHelper.getInstance().getIWXAPI().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent() below returns the new callback instead of the
        // one that first created the activity.
        setIntent(intent);
        if (!WeChatSocialHelper.getInstance().getIWXAPI().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override public void onReq(BaseReq req) {
        LogUtil.debug("WeChatSocialEntryActivity -> onReq():type = " + req.getType());
        // Incoming requests are only logged; no type is handled.
        switch (req.getType()) {

        }
    }

    @Override public void onResp(BaseResp resp) {
        LogUtil.debug("WeChatSocialEntryActivity -> onResp():type = " + resp.getType());
        switch (resp.getType()) {
            // Only COMMAND_SENDAUTH goes to the sign-in handler, which reads the auth code. Any
            // other type is treated as a share result.
            case ConstantsAPI.COMMAND_SENDAUTH:
                onSignInResponse(resp);
                break;

            default:
                onShareResponse(resp);
                break;
        }

        // This runs after every response, so the activity does not stay open once a result has
        // been passed on.
        finish();
    }

    private void onSignInResponse(BaseResp resp) {
        // The cast relies on onResp routing only COMMAND_SENDAUTH responses here.
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        LogUtil.debug("WeChatSocialEntryActivity -> onSignInResponse():errCode = " + resp.errCode);
        LogUtil.debug("WeChatSocialEntryActivity -> onSignInResponse():authCode = " + authResp.code);

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The helper's callback is looked up and null-checked each time. With no callback
                // registered, the result is dropped.
                if (WeChatSocialHelper.getInstance().getWeChatSignInCallback() != null) {
                    WeChatSocialHelper.getInstance().getWeChatSignInCallback().onSuccess(authResp.code);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (WeChatSocialHelper.getInstance().getWeChatSignInCallback() != null) {
                    WeChatSocialHelper.getInstance().getWeChatSignInCallback().onCancel();
                }
                break;
            // These five codes go to onError with WeChat's code and message. Codes not listed fall
            // to default and reach no callback.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_BAN:
                if (WeChatSocialHelper.getInstance().getWeChatSignInCallback() != null) {
                    WeChatSocialHelper.getInstance().getWeChatSignInCallback().onError(resp.errCode, resp.errStr);
                }
                break;

            default:
                break;
        }
    }

    private void onShareResponse(BaseResp resp) {
        LogUtil.debug("WeChatSocialEntryActivity -> onShareResponse():errCode = " + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (WeChatSocialHelper.getInstance().getWeChatShareCallback() != null) {
                    WeChatSocialHelper.getInstance().getWeChatShareCallback().onSuccess();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (WeChatSocialHelper.getInstance().getWeChatShareCallback() != null) {
                    WeChatSocialHelper.getInstance().getWeChatShareCallback().onCancel();
                }
                break;
            // This uses the same mapping as sign-in, but calls the share callback and passes no
            // auth code.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_BAN:
                if (WeChatSocialHelper.getInstance().getWeChatShareCallback() != null) {
                    WeChatSocialHelper.getInstance().getWeChatShareCallback().onError(resp.errCode, resp.errStr);
                }
                break;

            default:
                break;
        }
    }
}
