/*
 * Hosts a WebView that loads the URL passed in the launching Intent, keeps every link inside that
 * view, and lets the page's JavaScript report results back to the app. The clientAction extra,
 * read once in onCreate, decides what Back does. For the app rating, Facebook fans and LINE
 * promotion steps it sets a matching finish result and closes. For the three web-pay steps it asks
 * for confirmation through showExitDialog, whose confirm reports a cancel to the purchase handler.
 * Page callbacks arrive as JSON with an action and a code; for pay actions a success goes to the
 * handler's onFinish and anything else to onError.
 */
package com.norlavex.support.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.support.R;
import com.norlavex.support.base.Action;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EglsBrowserAcitivity extends Activity {

    /**
     * JavaScript interface name exposed to the page.
     */
    private static final String EVENT_WEB_CALLBACK = "EglsBrowserCallback";

    /**
     * Browser callback result success.
     */
    private static final int CODE_WEB_SUCCESSS = 200;

    /**
     * Browser callback result cancel.
     */
    private static final int CODE_WEB_CACNEL = 201;

    /**
     * Browser callback result error.
     */
    private static final int CODE_WEB_ERROR = 202;

    /**
     * Default.
     */
    private static final int ACTION_WEB_DEFAULT = 0;

    /**
     * Sign in CR.
     */
    private static final int ACTION_WEB_SIGNIN_CR = 1;

    /**
     * Purchase MyCard.
     */
    private static final int ACTION_WEB_PAY_MYCARD = 2;

    /**
     * Purchase EC.
     */
    private static final int ACTION_WEB_PAY_EC = 3;

    /**
     * Purchase EB.
     */
    private static final int ACTION_WEB_PAY_EB = 4;

    /**
     * called Action or Purchase Action.
     */
    private int clientAction = 0; // default : 0

    private WebView mWebView;

    private String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to the NONE ordinal, so a launch without this extra falls into the last branch
        // of onKeyDown and Back just closes the screen.
        clientAction = intent.getIntExtra("clientAction", Action.Step.NONE.ordinal());
        url = intent.getStringExtra("url");

        EglsTester.printDebug("EglsBrowserAcitivity -> onCreate():url = " + url);

        setContentView(R.layout.egls_support_browser_layout);

        mWebView = (WebView) findViewById(R.id.wv_browser);

        if (mWebView != null) {
            // With an empty or missing URL, no client or JavaScript bridge is set and nothing is
            // loaded, but Back still works.
            if (!FormatUtil.isEmpty(url)) {
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                        EglsTester.printDebug("EglsBrowserAcitivity -> shouldOverrideUrlLoading():url = " + urlNewString);
                        // Loading the new URL here and returning true keeps navigation inside this
                        // WebView instead of handing links to another app.
                        mWebView.loadUrl(urlNewString);
                        return true;
                    }
                });
                WebSettings webSettings = mWebView.getSettings();

                webSettings.setJavaScriptEnabled(true);
                // Exposes this activity to the page under the name EglsBrowserCallback; the page
                // can reach only methods marked @JavascriptInterface, here onCallback.
                mWebView.addJavascriptInterface(this, EVENT_WEB_CALLBACK);

                mWebView.loadUrl(url);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held Back key is handled, so holding the key does not finish
        // the activity or open the dialog more than once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (clientAction == Action.Step.APP_RATING.ordinal()) {
                setResult(Action.Step.APP_RATING_FINISH.ordinal());
                finish();
            } else if (clientAction == Action.Step.FACEBOOK_JOIN_FANS.ordinal()) {
                setResult(Action.Step.FACEBOOK_JOIN_FANS_FINISH.ordinal());
                finish();
            } else if (clientAction == Action.Step.LINE_PROMOTION.ordinal()) {
                setResult(Action.Step.LINE_PROMOTION_FINISH.ordinal());
                finish();
            } else if (clientAction == Action.Step.MYCARD_WEB_PAY.ordinal()) {
                showExitDialog();
            } else if (clientAction == Action.Step.EC_WEB_PAY.ordinal()) {
                showExitDialog();
            } else if (clientAction == Action.Step.EB_WEB_PAY.ordinal()) {
                showExitDialog();
            } else {
                finish();
            }

        }

        // Back is always reported as consumed, including when the dialog is shown instead of
        // finishing; other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Callback called from the page's JavaScript.
     */
    @JavascriptInterface
    public void onCallback(String result) {

        LogUtil.debug("EglsBrowserAcitivity -> onCallback():result = " + result);

        try {
            JSONObject jsonObject = new JSONObject(result);

            // Missing keys default to 0. For example, {"action":2,"code":200} takes the success
            // branch and calls onFinish, while {"action":3} gets code 0 and falls to the default
            // branch, calling onError.
            int action = jsonObject.optInt("action", ACTION_WEB_DEFAULT);
            int code = jsonObject.optInt("code", ACTION_WEB_DEFAULT);

            switch (action) {
                case ACTION_WEB_SIGNIN_CR:
                    // A sign-in action does nothing here; the activity still closes below.
                    break;
                case ACTION_WEB_PAY_MYCARD:
                case ACTION_WEB_PAY_EC:
                case ACTION_WEB_PAY_EB:
                    switch (code) {
                        case CODE_WEB_SUCCESSS:
                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                LogUtil.toast(EglsBrowserAcitivity.this,
                                        getString(R.string.egls_support_text_operation_finish));
                                // The TradeInfo handed over is freshly built and carries no data
                                // from the page.
                                EglsBase.getSDKPurchaseHandler().onFinish(new TradeInfo());
                            }
                            break;
                        case CODE_WEB_CACNEL:
                        case CODE_WEB_ERROR:
                        default:
                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                EglsBase.getSDKPurchaseHandler().onError();
                            }
                            break;
                    }

                    finish();
                    break;
                case ACTION_WEB_DEFAULT:
                default:
                    break;
            }

            // Every JSON object that parses closes the activity, whatever its action.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            // Text that is not a JSON object also closes the screen, without notifying the
            // purchase handler.
            finish();
        }

    }

    /**
     * 顯示AlertDialog
     */
    private void showExitDialog() {

        // Confirm closes the screen and, for the three web-pay steps, reports a cancel to the
        // purchase handler if one is registered; the second button only dismisses the dialog and
        // leaves the page open.
        DialogUtil.showDialog(this, "提示", "您是否要返回游戲？", false, "確認", new OnDialogCallback() {
            @Override
            public void dialogCallBack(DialogInterface dialog, int which) {
                dialog.dismiss();
                // finish() only schedules the close, so the cancel report below still runs.
                finish();

                if (clientAction == Action.Step.MYCARD_WEB_PAY.ordinal()) {
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onCancel();
                    }
                } else if (clientAction == Action.Step.EC_WEB_PAY.ordinal()) {
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onCancel();
                    }
                } else if (clientAction == Action.Step.EB_WEB_PAY.ordinal()) {
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onCancel();
                    }
                }

            }
        }, "取消", new OnDialogCallback() {
            @Override
            public void dialogCallBack(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
