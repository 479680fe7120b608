/*
 * Runs an in-app purchase page. It copies the order from the launching intent into one TradeInfo,
 * then either shows a channel picker (Alipay, WeChat and four prepaid-card carriers) or starts a
 * channel payment at once. Clicks ask EglsPlatformHelper to start a payment.
 * handleResultFromPlatform reads a request code, a response code and a payload from
 * EglsPlatformNativeHelper, then passes the payload to the matching channel helper, opens a
 * browser page, or shows a dialog. MyCard, Gash, OneStore and Adyen results come back through
 * onActivityResult. The optional SDK purchase handler receives onStart and then onFinish, onCancel
 * or onError for each attempt.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.alipay.AliPayHelper;
import com.norlavex.payment.gash.GashHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformNativeHelper;
import com.norlavex.platform.components.PayChannelConfig;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.activities.EglsBrowserAcitivity;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 訂單頁面.
 */
public class EglsPayActivity extends EglsBaseActivity implements View.OnClickListener {

    /**
     * Root of the channel picker and card form; setPayUI4Base hides all of it when the page is not
     * in egls pay mode.
     */
    private ConstraintLayout clPayFrame;
    private ImageButton ibPayClose, ibPayAlipay, ibPayWeChat, ibPayMobile,
            ibPayUnicom, ibPayTelecom, ibPayJcard;
    private TextView tvPayTitle, tvPayMessage, tvPayTip, tvPayAmount, tvPayWarning;
    private Button btnPaySubmit;
    private EditText etPayNumber, etPayPassword;
    /**
     * Allowed face values for each card carrier. isHaveProduct matches the order amount against
     * these lists, both to pick each card icon's drawable and to decide whether a card icon click
     * opens the card form.
     */
    private static final int[] AGPUnicomCard = {20, 30, 50, 100, 300, 500};
    private static final int[] AGPMobileCard = {10, 20, 30, 50, 100, 300};
    private static final int[] AGPTelecomCard = {20, 30, 50, 100};
    private static final int[] AGPJCard = {1, 10, 30, 50, 100, 300, 500};

    /**
     * The single order record for the page. initData fills it from the intent; result handling
     * later adds the order info and request codes. It is passed to the purchase handler's onFinish
     * and to the Gash and Adyen helpers.
     */
    private TradeInfo mTradeInfo = new TradeInfo();
    /**
     * pageAction holds an Action.Page ordinal (PAY_BASE or PAY_CARD) that decides which views
     * changeUI shows and what onPressCross does. stepAction holds the Action.Step ordinal of the
     * chosen card carrier, which sets the form title and is sent with the card submission.
     */
    private int pageAction, stepAction;
    /**
     * Prefix shown before the amount in tvPayAmount; for example, unit "CNY" and amount "30"
     * display as "CNY 30".
     */
    private String payUnit;
    /**
     * Points at this activity once initData runs; toasts, dialogs, helper calls and anonymous
     * callbacks use it as their Context or Activity.
     */
    private Activity me = null;


    /**
     * The amount string is parsed as a float, and each int face value is widened to float for the
     * comparison. So "30" and "30.0" both match 30, while "30.5" matches nothing. Text that is not
     * a number makes parseFloat throw NumberFormatException, which is not caught here.
     */
    private boolean isHaveProduct(String payAmount, int[] products) {
        float amount = Float.parseFloat(payAmount);
        for (int item : products) {
            if (item == amount) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the four card icons clickable again, but only in egls pay mode. The Alipay and WeChat
     * icons are left alone. Called before the page closes after a browser launch, and from
     * showWarningToast.
     */
    private void unlockButton() {
        if (EglsBase.isEglsPay()) {
            ibPayMobile.setClickable(true);
            ibPayUnicom.setClickable(true);
            ibPayTelecom.setClickable(true);
            ibPayJcard.setClickable(true);
        }
    }

    /**
     * Counterpart of unlockButton: it disables only the four card icons, and only in egls pay
     * mode.
     */
    private void lockButton() {
        if (EglsBase.isEglsPay()) {
            ibPayMobile.setClickable(false);
            ibPayUnicom.setClickable(false);
            ibPayTelecom.setClickable(false);
            ibPayJcard.setClickable(false);
        }
    }

    /**
     * Shows or hides the card entry form together with the message and amount labels. It also sets
     * the title from stepAction. If stepAction matches none of the four card steps, the title
     * keeps its previous text.
     */
    private void setPayUI4Card(int visibility) {
        tvPayMessage.setVisibility(visibility);
        tvPayAmount.setVisibility(visibility);
        etPayNumber.setVisibility(visibility);
        etPayPassword.setVisibility(visibility);
        btnPaySubmit.setVisibility(visibility);
        tvPayWarning.setVisibility(visibility);

        if (stepAction == Action.Step.MOBILE_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinamobile));
        } else if (stepAction == Action.Step.UNICOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinaunicom));
        } else if (stepAction == Action.Step.TELECOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinatelecom));
        } else if (stepAction == Action.Step.J_CARD_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_jcard));
        }
    }

    /**
     * Builds the channel picker. In egls pay mode it sets the title, shows the amount with
     * payUnit, and toggles each channel icon. Outside that mode it hides the whole frame.
     */
    private void setPayUI4Base(int visibility) {

        if (EglsBase.isEglsPay()) {
            tvPayTitle.setText(getString(R.string.egls_agp_payment_text_1));
            tvPayMessage.setVisibility(visibility);
            tvPayTip.setVisibility(visibility);
            tvPayAmount.setText(payUnit + " " + mTradeInfo.getAmount());
            tvPayAmount.setVisibility(visibility);

            // Each channel icon follows its own config flag. When the flag is off, the icon stays
            // gone whatever visibility was passed, so a hidden channel can't be clicked.
            if (PayChannelConfig.mobileAvailable) {
                ibPayAlipay.setVisibility(visibility);
            } else {
                ibPayAlipay.setVisibility(View.GONE);
            }

            if (PayChannelConfig.sdkActive) {
                ibPayWeChat.setVisibility(visibility);
            } else {
                ibPayWeChat.setVisibility(View.GONE);
            }

            // All four card icons are set gone whatever visibility is passed. Only their drawables
            // are still updated below.
            ibPayMobile.setVisibility(View.GONE);
            ibPayUnicom.setVisibility(View.GONE);
            ibPayTelecom.setVisibility(View.GONE);
            ibPayJcard.setVisibility(View.GONE);

            // Each card icon gets one of two drawables, depending on whether the amount is in that
            // carrier's list. For amount "10", the mobile and J card icons take their first
            // drawable, while the unicom and telecom icons take their second.
            if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) {
                ibPayMobile.setImageResource(R.drawable.ts_09);
            } else {
                ibPayMobile.setImageResource(R.drawable.ts_14);
            }

            if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) {
                ibPayUnicom.setImageResource(R.drawable.ts_10);
            } else {
                ibPayUnicom.setImageResource(R.drawable.ts_15);
            }

            if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) {
                ibPayTelecom.setImageResource(R.drawable.ts_07);
            } else {
                ibPayTelecom.setImageResource(R.drawable.ts_12);
            }

            if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) {
                ibPayJcard.setImageResource(R.drawable.ts_06);
            } else {
                ibPayJcard.setImageResource(R.drawable.ts_11);
            }
        } else {
            // Outside egls pay mode the page shows none of its own controls. onCreate then drives
            // the payment for the configured channel.
            clPayFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Single exit point for the page; every branch that ends the purchase flow calls this.
     */
    private void closeSelf() {
        finish();
    }

    /**
     * On the card form, the back or close action returns to the picker. pageAction must change
     * before changeUI, because changeUI reads it to choose the views. On the picker, the page
     * closes. isSystem is not read.
     */
    @Override
    protected void onPressCross(boolean isSystem) {
        if (pageAction == Action.Page.PAY_CARD.ordinal()) {
            pageAction = Action.Page.PAY_BASE.ordinal();
            changeUI(ibPayClose);
        } else if (pageAction == Action.Page.PAY_BASE.ordinal()) {
            closeSelf();
        }
    }

    /**
     * Each success branch reads its payload from getPayResult. It then passes the payload to a
     * channel SDK helper, opens it in EglsBrowserAcitivity, or shows a dialog. An empty or invalid
     * payload goes to showWarningToast, and a non-success response mostly hides progress and
     * either toasts the server message or closes the page.
     */
    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
        // States 0 and 2 end the page with a tip toast before any request or response code is
        // read.
        if(state == 2 || state == 0) {
            hideProgress();
            LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_5));
            closeSelf();
            return;
        }

        // 接收支付結果
        int requestCode = EglsPlatformNativeHelper.getPassportRequestAction();
        EglsTester.printDebug("PayReceiver -> onReceive():requestCode = " + requestCode);
        // The request and response codes come from the native helper, not from the requestAction
        // and responseAction arguments. Both are compared against enum ordinals, so the native
        // values and the enum order must agree.
        int resultCode = EglsPlatformNativeHelper.getPassportResponse();
        EglsTester.printDebug("PayReceiver -> onReceive():resultCode = " + resultCode);

        // For Alipay, the payload is the order string for the SDK. The handler's onStart runs
        // before the SDK is invoked, so that onFinish or onError from the callback always follows
        // it.
        if (requestCode == Action.Request.ALI.ordinal()) {
            if (resultCode == Action.Response.SUCCESS.ordinal()) {
                String orderInfo = EglsPlatformNativeHelper.getPayResult();
                EglsTester.printDebug("PayReceiver -> onReceive():alipay orderInfo = " + orderInfo);
                if (TextUtils.isEmpty(orderInfo)) {
                    showWarningToast();
                } else {
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }
                    AliPayHelper.getInstance().requestPurchase(me, orderInfo, new AliPayHelper.OnAliPayResultCallback() {
                        @Override
                        public void onPayResult(String resultStatus) {
                            // TextUtils.equals accepts null, so a null status is not equal to
                            // "9000" and is reported through onError.
                            if (TextUtils.equals(resultStatus, "9000")) { // 支付成功
                                if (EglsBase.isHaveSDKPurchaseHandler()) {
                                    EglsBase.getSDKPurchaseHandler().onFinish(mTradeInfo);
                                }
                            } else {
                                if (EglsBase.isHaveSDKPurchaseHandler()) {
                                    EglsBase.getSDKPurchaseHandler().onError();
                                }
                            }
                        }
                    });
                }
            } else {
                // The page stays open after this toast, so in egls pay mode the user can pick
                // another channel.
                hideProgress();
                LogUtil.toast(me, EglsPlatformNativeHelper.getPassportMessage());
            }
        } else if (requestCode == Action.Request.ALI_WEB.ordinal()) {
            if (resultCode == Action.Response.SUCCESS.ordinal()) {
                String orderInfo = EglsPlatformNativeHelper.getPayResult();
                EglsTester.printDebug("PayReceiver -> onReceive():alipay orderInfo = " + orderInfo);
                if (TextUtils.isEmpty(orderInfo)) {
                    showWarningToast();
                } else {
                    // For web Alipay, the payload is used as the URL. The page closes right after
                    // the browser starts, so no result for this route returns here.
                    Intent alipay = new Intent(me, EglsBrowserAcitivity.class);
                    alipay.putExtra("url", orderInfo);
                    startActivity(alipay);
                    unlockButton();
                    closeSelf();
                }
            } else {
                hideProgress();
                LogUtil.toast(me, EglsPlatformNativeHelper.getPassportMessage());
            }
        } else if (requestCode == Action.Request.WX.ordinal()) {
            if (resultCode == Action.Response.SUCCESS.ordinal()) {
                String orderInfo = EglsPlatformNativeHelper.getPayResult();
                EglsTester.printDebug("PayReceiver -> onReceive():wxpay orderInfo = " + orderInfo);
                if (FormatUtil.isEmpty(orderInfo)) {
                    showWarningToast();
                } else {
                    try {
                        // A payload that is not valid JSON throws JSONException, which the catch
                        // below turns into onError and page closure.
                        JSONObject orderInfoJson = new JSONObject(orderInfo);
                        // The fields are checked in the order partnerid, prepayid, noncestr,
                        // timestamp, sign. The first empty one is logged and ends in the warning
                        // toast. The partnerid value goes in as the partnerId argument.
                        String partnerId = orderInfoJson.optString("partnerid", "");
                        if (FormatUtil.isEmpty(partnerId)) {
                            EglsTester.printError("PayReceiver -> onReceive():wxpay partnerId is null");
                            showWarningToast();
                        } else {
                            String prepayId = orderInfoJson.optString("prepayid", "");
                            if (FormatUtil.isEmpty(prepayId)) {
                                EglsTester.printError("PayReceiver -> onReceive():wxpay prepayId is null");
                                showWarningToast();
                            } else {
                                String noncestr = orderInfoJson.optString("noncestr", "");
                                if (FormatUtil.isEmpty(noncestr)) {
                                    EglsTester.printError("PayReceiver -> onReceive():wxpay nonceStr is null");
                                    showWarningToast();
                                } else {
                                    String timestamp = orderInfoJson.optString("timestamp", "");
                                    if (FormatUtil.isEmpty(timestamp)) {
                                        EglsTester.printError("PayReceiver -> onReceive():wxpay timeStamp is null");
                                        showWarningToast();
                                    } else {
                                        String sign = orderInfoJson.optString("sign", "");
                                        if (FormatUtil.isEmpty(sign)) {
                                            EglsTester.printError("PayReceiver -> onReceive():wxpay sign is null");
                                            showWarningToast();
                                        } else {
                                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                                EglsBase.getSDKPurchaseHandler().onStart();
                                            }
                                            // The WeChat callback maps straight onto the purchase
                                            // handler: onCancel to onCancel, onSuccess to onFinish
                                            // with the order, and onError to onError. The error
                                            // code and message are not passed on.
                                            WeChatPayHelper.getInstance().requestPurchase(me, partnerId, prepayId, noncestr, timestamp, sign, new WeChatPayHelper.WeChatPurchaseCallback() {
                                                @Override
                                                public void onCancel() {
                                                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                                                        EglsBase.getSDKPurchaseHandler().onCancel();
                                                    }
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                                                        EglsBase.getSDKPurchaseHandler().onFinish(mTradeInfo);
                                                    }
                                                }

                                                @Override
                                                public void onError(int code, String msg) {
                                                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                                                        EglsBase.getSDKPurchaseHandler().onError();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException exception) {
                        // The progress indicator is hidden here because no SDK call was made. The
                        // handler learns of the failure before the page closes.
                        exception.printStackTrace();
                        hideProgress();
                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onError();
                        }
                        closeSelf();
                    }
                }
            } else {
                hideProgress();
                LogUtil.toast(me, EglsPlatformNativeHelper.getPassportMessage());
            }
        } else if (requestCode == Action.Request.GOOGLE.ordinal()) {
            if (resultCode == Action.Response.SUCCESS.ordinal()) {
                // The order info and a fresh request code are stored before validation. Three
                // checks follow, each ending in the warning toast: empty product id, order info
                // rejected by isEGLSOrderId, and request code of zero or less. getRequestCode
                // always returns 101 to 999, so the third check passes with that generator.
                mTradeInfo.setEglsOrderInfo(EglsPlatformNativeHelper.getPayResult());
                mTradeInfo.setGooglePlayRequestCode(getRequestCode());
                if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                    showWarningToast();
                } else if (!FormatUtil.isEGLSOrderId(mTradeInfo.getEglsOrderInfo())) {
                    showWarningToast();
                } else if (mTradeInfo.getGooglePlayRequestCode() <= 0) {
                    showWarningToast();
                } else {
                    // For FB
                    FacebookLogger.getInstance().logInitiatedCheckoutEvent("" + System.currentTimeMillis(), "product", 1, true, Settings.eglsPayCurrency, Double.parseDouble(mTradeInfo.getAmount()));

                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }
                    // The purchase type comes from the intent and defaults to "inapp" in initData.
                    // onActivityResult in this class has no branch for the Google Play request
                    // code.
                    GooglePlayHelper.getInstance().requestPurchase(mTradeInfo.getPurchaseType(), mTradeInfo.getProductId(), mTradeInfo.getEglsOrderInfo(), mTradeInfo.getGooglePlayRequestCode(), mTradeInfo.getAmount());
                }
            } else {
                // Google Play failure closes the page without a toast, unlike the Ali and WX
                // branches, which show the server message.
                hideProgress();
                closeSelf();
            }
        } else if (requestCode == Action.Request.MYCARD.ordinal()) {
            if (resultCode == Action.Response.SUCCESS.ordinal()) {
                String orderInfo = EglsPlatformNativeHelper.getPayResult();
                if (FormatUtil.isEmpty(orderInfo)) {
                    showWarningToast();
                } else {
                    // The flag is checked for emptiness before equals. Only "TYPE_FLAG_MYCARD_WEB"
                    // opens the browser with clientAction MYCARD_WEB_PAY and closes the page. Any
                    // other flag, including an empty one, goes to the native MyCard helper.
                    if (!FormatUtil.isEmpty(mTradeInfo.getFlag()) && mTradeInfo.getFlag().equals("TYPE_FLAG_MYCARD_WEB")) { //選擇 MYCARD_WEB 支付
                        Intent mycard = new Intent(me, EglsBrowserAcitivity.class);
                        mycard.putExtra("clientAction", Action.Step.MYCARD_WEB_PAY.ordinal());
                        mycard.putExtra("url", orderInfo);
                        startActivity(mycard);
                        unlockButton();
                        closeSelf();
                    } else { //選擇 MYCARD 支付
                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onStart();
                        }
                        MyCardHelper.getInstance().requestPurchase(me, orderInfo, mTradeInfo.getAmount(), mTradeInfo.getProductId());

                        // 之後的結果參考onActivityResult
                    }
                }
            } else {
                hideProgress();
                closeSelf();
            }
        } else if (requestCode == Action.Request.ONE_STORE.ordinal()) {
            if (resultCode == Action.Response.SUCCESS.ordinal()) {
                // The random request code is stored in mTradeInfo so that onActivityResult can
                // recognise the OneStore result by comparing against it.
                mTradeInfo.setEglsOrderInfo(EglsPlatformNativeHelper.getPayResult());
                mTradeInfo.setOnestoreRequestCode(getRequestCode());
                if (FormatUtil.isEmpty(mTradeInfo.getEglsOrderInfo())) {
                    showWarningToast();
                } else if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                    showWarningToast();
                } else {
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }

                    OneStoreHelperV5.getInstance().requestPurchase(me, mTradeInfo.getEglsOrderInfo(), mTradeInfo.getProductName(), mTradeInfo.getProductId(), mTradeInfo.getAmount(), mTradeInfo.getOnestoreRequestCode());

                    // 之後的結果參考onActivityResult
                }
            } else {
                hideProgress();
                closeSelf();
            }
        } else if (requestCode == Action.Request.GASH.ordinal()) {
            if (resultCode == Action.Response.SUCCESS.ordinal()) {
                boolean validate = false;
                if (!FormatUtil.isEmpty(EglsPlatformNativeHelper.getPayResult())) {
                    // The payload is split on a literal '|', escaped because split takes a regex.
                    // "A1|P9" gives order id "A1" and pin "P9". "A1" alone gives one field and
                    // falls to the warning toast. Fields after the second are ignored.
                    String[] payResultFields = EglsPlatformNativeHelper.getPayResult().split("\\|");
                    if (payResultFields.length > 1) {
                        String orderId = payResultFields[0];
                        String orderPin = payResultFields[1];
                        mTradeInfo.setEglsOrderInfo(orderId);
                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onStart();
                        }
                        // GashHelper receives the whole trade record with the order id just set.
                        // validate marks that the flow started, so the toast below fires only when
                        // the payload is empty or has too few fields.
                        GashHelper.getInstance().requestPurchase(me, mTradeInfo, orderPin);
                        // 開啟Gash支付流程，之後的結果在onActivityResult返回
                        validate = true;
                    }
                }
                if (!validate) {
                    showWarningToast();
                }
            } else {
                hideProgress();
                closeSelf();
            }
        } else if (requestCode == Action.Request.ADYEN.ordinal()) {
            if (resultCode == Action.Response.SUCCESS.ordinal()) {
                // The Adyen payload has the same "orderId|session" layout. The session part is
                // URL-decoded as UTF-8 before the helper gets it. onStart runs before the decode,
                // so a decode failure reports onError after onStart.
                String[] payResultFields = EglsPlatformNativeHelper.getPayResult().split("\\|");
                if (payResultFields.length > 1) {
                    String orderId = payResultFields[0];
                    String sessionResponse = payResultFields[1];
                    mTradeInfo.setEglsOrderInfo(orderId);
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }
                    try {
                        sessionResponse = URLDecoder.decode(sessionResponse, "UTF-8");
                        AdyenHelper.getInstance().handlePaymentSessionResponse(EglsPayActivity.this, sessionResponse);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onError();
                        }
                    }
                } else {
                    showWarningToast();
                }
            } else {
                hideProgress();
                closeSelf();
            }
        } else if (requestCode == Action.Request.EC.ordinal()) {
            // EC does not check resultCode. The payload is JSON whose "order" field holds a second
            // JSON text and whose "callbackURL" field holds the base URL. MerchantTradeNo from the
            // inner order becomes the order info.
            String orderInfo = EglsPlatformNativeHelper.getPayResult();
            if (FormatUtil.isEmpty(orderInfo)) {
                showWarningToast();
            } else {
                try {
                    JSONObject orderInfoJson = new JSONObject(orderInfo);
                    String order = orderInfoJson.optString("order", "");
                    EglsTester.printDebug("order = " + order);
                    String callbackURL = orderInfoJson.optString("callbackURL", "");
                    EglsTester.printDebug("callbackURL = " + callbackURL);
                    JSONObject eaOrder = new JSONObject(order);
                    String merchantID = eaOrder.optString("MerchantTradeNo", "");
                    mTradeInfo.setEglsOrderInfo(merchantID);

                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }

                    Intent agpEasyCard = new Intent(me, EglsBrowserAcitivity.class);
                    agpEasyCard.putExtra("clientAction", Action.Step.EC_WEB_PAY.ordinal());
                    // The query string is built from every inner order field, each value
                    // form-encoded as UTF-8 and each keyed by its raw name. For example,
                    // callbackURL "cb" with {"A":"1","B":"x y"} builds "cb?A=1&B=x+y&", and the
                    // substring drops the trailing '&'. Fields follow JSONObject key order. An
                    // empty order leaves "cb?", and trimming gives "cb".
                    String retUrl = callbackURL + "?";
                    Iterator<String> keys = eaOrder.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = URLEncoder.encode(eaOrder.get(key).toString(), "UTF-8");
                        retUrl += (key + "=" + value + "&");
                    }
                    retUrl = retUrl.substring(0, retUrl.length() - 1);
                    agpEasyCard.putExtra("url", retUrl);
                    startActivity(agpEasyCard);
                    unlockButton();
                    closeSelf();

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError();
                    }
                    closeSelf();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError();
                    }
                    closeSelf();
                }
            }
        } else if (requestCode == Action.Request.EB.ordinal()) {
            // Same flow as the EC branch, except that the order id comes from the "OrderId" field
            // and the browser gets clientAction EB_WEB_PAY.
            String orderInfo = EglsPlatformNativeHelper.getPayResult();
            if (FormatUtil.isEmpty(orderInfo)) {
                showWarningToast();
            } else {
                try {
                    JSONObject orderInfoJson = new JSONObject(orderInfo);
                    String order = orderInfoJson.optString("order", "");
                    EglsTester.printDebug("order = " + order);
                    String callbackURL = orderInfoJson.optString("callbackURL", "");
                    EglsTester.printDebug("callbackURL = " + callbackURL);
                    JSONObject eaOrder = new JSONObject(order);
                    String orderId = eaOrder.optString("OrderId", "");
                    mTradeInfo.setEglsOrderInfo(orderId);

                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onStart();
                    }

                    Intent agpEasyBank = new Intent(me, EglsBrowserAcitivity.class);
                    agpEasyBank.putExtra("clientAction", Action.Step.EB_WEB_PAY.ordinal());
                    String retUrl = callbackURL + "?";
                    Iterator<String> keys = eaOrder.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = URLEncoder.encode(eaOrder.get(key).toString(), "UTF-8");
                        retUrl += (key + "=" + value + "&");
                    }
                    retUrl = retUrl.substring(0, retUrl.length() - 1);
                    agpEasyBank.putExtra("url", retUrl);
                    startActivity(agpEasyBank);
                    unlockButton();
                    closeSelf();

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError();
                    }
                    closeSelf();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError();
                    }
                    closeSelf();
                }
            }
        } else if (requestCode == Action.Request.CARD.ordinal()) {
            // Card results use a dialog instead of a toast, and the message parameter is replaced
            // by the server message. On success, pressing the button closes the page. On failure,
            // the dialog only dismisses and the filled card form stays for a retry.
            if (resultCode == Action.Response.SUCCESS.ordinal()) {
                hideProgress();
                message = EglsPlatformNativeHelper.getPassportMessage();
                String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                String close = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);
                DialogUtil.showDialog(me, title, message, false, close, new OnDialogCallback() {
                    @Override
                    public void dialogCallBack(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeSelf();
                    }
                });
            } else {
                hideProgress();
                message = EglsPlatformNativeHelper.getPassportMessage();
                String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                String close = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);
                DialogUtil.showDialog(me, title, message, false, close, new OnDialogCallback() {
                    @Override
                    public void dialogCallBack(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EglsTester.printDebug("EglsPayActivity -> onActivityResult():requestCode = " + requestCode);
        EglsTester.printDebug("EglsPayActivity -> onActivityResult():resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // MyCard支付
        if (requestCode == MyCardHelper.REQUEST_CODE) {
            if (!EglsBase.isMycardPay()) {
                return;
            }
            if (resultCode == RESULT_OK) {
                MyCardHelper.getInstance().onActivityResult(requestCode,resultCode,data);
            } else {
                hideProgress();
                if (EglsBase.isHaveSDKPurchaseHandler()) {
                    EglsBase.getSDKPurchaseHandler().onError();
                }
                closeSelf();
            }

        } else if (requestCode == GashHelper.REQUEST_CODE) { // Gash支付
            if (!EglsBase.isGashPay()) {
                return;
            }
            // Gash treats resultCode 1 as success. That equals Activity.RESULT_FIRST_USER, not the
            // RESULT_OK (-1) used by the MyCard and OneStore branches.
            if (resultCode == 1) {
                GashHelper.getInstance().onActivityResult(requestCode, resultCode, data, mTradeInfo);
            } else {
                hideProgress();
                if (EglsBase.isHaveSDKPurchaseHandler()) {
                    EglsBase.getSDKPurchaseHandler().onError();
                }
                closeSelf();
            }

        } else if (requestCode == mTradeInfo.getOnestoreRequestCode()) { // OneStore支付
            if (!EglsBase.isOneStorePay()) {
                return;
            }
            if (resultCode == RESULT_OK) {
                OneStoreHelperV5.getInstance().onActivityResult(requestCode, resultCode, data);
            } else {
                hideProgress();
                if (EglsBase.isHaveSDKPurchaseHandler()) {
                    EglsBase.getSDKPurchaseHandler().onError();
                }
                closeSelf();
            }
        } else if (requestCode ==  AdyenHelper.REQUEST_CODE_CHECKOUT) {
            if (!EglsBase.isAdyenPay()) {
                return;
            }
            // Adyen forwards every result code, including cancellations, and leaves success or
            // failure to the helper.
            AdyenHelper.getInstance().onActivityResult(requestCode, resultCode, data, mTradeInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (EglsPlatformNativeHelper.isLogin()) {
            if (EglsBase.isGooglePay() || EglsBase.isMycardPay() || EglsBase.isOneStorePay() || EglsBase.isGashPay() || EglsBase.isAdyenPay()) {
                EglsPlatformHelper.getInstance().startPaymentByType(EglsPayActivity.this, mTradeInfo.getProductId(), mTradeInfo.getProductName(), mTradeInfo.getAmount(), mTradeInfo.getCpOrderInfo(), mTradeInfo.getFlag());
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_pay_layout);

        clPayFrame = findViewById(R.id.cl_pay_frame);
        ibPayClose = findViewById(R.id.ib_pay_close);
        ibPayClose.setOnClickListener(this);
        tvPayTitle = findViewById(R.id.tv_pay_title);
        tvPayMessage = findViewById(R.id.tv_pay_message);
        tvPayTip = findViewById(R.id.tv_pay_tip);
        tvPayAmount = findViewById(R.id.tv_pay_amount);
        ibPayAlipay = findViewById(R.id.ib_pay_alipay);
        ibPayAlipay.setOnClickListener(this);
        ibPayWeChat = findViewById(R.id.ib_pay_wechat);
        ibPayWeChat.setOnClickListener(this);
        ibPayMobile = findViewById(R.id.ib_pay_mobile);
        ibPayMobile.setOnClickListener(this);
        ibPayUnicom = findViewById(R.id.ib_pay_unicom);
        ibPayUnicom.setOnClickListener(this);
        ibPayTelecom = findViewById(R.id.ib_pay_telecom);
        ibPayTelecom.setOnClickListener(this);
        ibPayJcard = findViewById(R.id.ib_pay_jcard);
        ibPayJcard.setOnClickListener(this);
        etPayNumber = findViewById(R.id.et_pay_number);
        etPayPassword = findViewById(R.id.et_pay_password);
        btnPaySubmit = findViewById(R.id.btn_pay_submit);
        btnPaySubmit.setOnClickListener(this);
        tvPayWarning = findViewById(R.id.tv_pay_warning);
    }

    @Override
    protected void initData() {
        // me is set here. Callbacks use it for toasts, dialogs and helper calls.
        me = EglsPayActivity.this;

        // Missing extras fall back to defaults: "0" for server and role id, 0 for the levels,
        // "inapp" for the purchase type, and empty strings for the remaining text fields.
        Bundle bundle = getIntent().getExtras();
        mTradeInfo.setAmount(bundle.getString("amount", ""));
        mTradeInfo.setProductId(bundle.getString("productId", ""));
        mTradeInfo.setProductName(bundle.getString("productName", ""));
        mTradeInfo.setCpOrderInfo(bundle.getString("cpOrderInfo", ""));
        mTradeInfo.setSandBox(bundle.getBoolean("isSandboxMode", false));
        mTradeInfo.setOtherParam(bundle.getString("otherParam", ""));
        mTradeInfo.setFlag(bundle.getString("flag", ""));
        mTradeInfo.setServerId(bundle.getString("serverId", "0"));
        mTradeInfo.setRoleId(bundle.getString("roleId", "0"));
        mTradeInfo.setRoleLevel(bundle.getInt("roleLevel", 0));
        mTradeInfo.setVipLevel(bundle.getInt("vipLevel", 0));
        mTradeInfo.setPurchaseType(bundle.getString("purchaseType", "inapp"));
        // The role data is pushed to the native helper as strings; roleLevel 12 is sent as "12".
        EglsPlatformNativeHelper.setSubgame(mTradeInfo.getServerId());
        EglsPlatformNativeHelper.setRoleId(mTradeInfo.getRoleId());
        EglsPlatformNativeHelper.setLevel(mTradeInfo.getRoleLevel() + "");
        EglsPlatformNativeHelper.setVipLevel(mTradeInfo.getVipLevel() + "");
        payUnit = bundle.getString("payUnit");
        // The page starts on the picker, so the first changeUI shows the channel icons and hides
        // the card form.
        pageAction = Action.Page.PAY_BASE.ordinal();
    }

    @Override
    protected void changeUI(View view) {
        if (pageAction == Action.Page.PAY_CARD.ordinal()) {
            setPayUI4Base(View.GONE);
            setPayUI4Card(View.VISIBLE);
        } else if (pageAction == Action.Page.PAY_BASE.ordinal()) {
            setPayUI4Card(View.GONE);
            setPayUI4Base(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Close, the two channel icons, submit and the four card icons each have their own branch.
        // Clicks on any other view do nothing.
        if (view.equals(ibPayClose)) {
            onPressCross(false);
        } else if (view.equals(ibPayAlipay)) {
            // Progress stays visible until a result branch, showWarningToast or an
            // onActivityResult failure hides it. The flag passed here selects the Alipay channel.
            showProgress();

            EglsPlatformHelper.getInstance().startPaymentByType(EglsPayActivity.this,
                    mTradeInfo.getProductId(),
                    mTradeInfo.getProductName(),
                    mTradeInfo.getAmount(),
                    mTradeInfo.getCpOrderInfo(),
                    "TYPE_FLAG_ALI");

        } else if (view.equals(ibPayWeChat)) {
            showProgress();

            EglsPlatformHelper.getInstance().startPaymentByType(EglsPayActivity.this,
                    mTradeInfo.getProductId(),
                    mTradeInfo.getProductName(),
                    mTradeInfo.getAmount(),
                    mTradeInfo.getCpOrderInfo(),
                    "TYPE_FLAG_WECHAT");

        } else if (view.equals(btnPaySubmit)) {
            // Both fields are required, and the number is checked first. stepAction was set by the
            // card icon click that opened the form, so it tells the platform which carrier the
            // card belongs to.
            String number = etPayNumber.getText().toString();
            String password = etPayPassword.getText().toString();
            if (FormatUtil.isEmpty(number)) {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_46));
            } else if (FormatUtil.isEmpty(password)) {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_47));
            } else {
                EglsPlatformHelper.getInstance().startPayment(EglsPayActivity.this,
                        stepAction,
                        mTradeInfo.getProductId(),
                        mTradeInfo.getAmount(),
                        mTradeInfo.getCpOrderInfo(),
                        number,
                        password);
            }
        } else if (view.equals(ibPayMobile)) {
            // A card icon opens the form only when the order amount is one of that carrier's face
            // values. Otherwise a toast appears and the picker stays. pageAction and stepAction
            // are set before changeUI reads them.
            if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) {
                pageAction = Action.Page.PAY_CARD.ordinal();
                stepAction = Action.Step.MOBILE_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (view.equals(ibPayUnicom)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) {
                pageAction = Action.Page.PAY_CARD.ordinal();
                stepAction = Action.Step.UNICOM_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (view.equals(ibPayTelecom)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) {
                pageAction = Action.Page.PAY_CARD.ordinal();
                stepAction = Action.Step.TELECOM_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (view.equals(ibPayJcard)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) {
                pageAction = Action.Page.PAY_CARD.ordinal();
                stepAction = Action.Step.J_CARD_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
            }
        }
    }


    /**
     * Hides progress, shows the generic warning and re-enables the card icons. The page closes
     * only outside egls pay mode; in egls pay mode it stays so that another channel can be tried.
     */
    public void showWarningToast() {
        hideProgress();
        LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_45));
        unlockButton();
        if (!EglsBase.isEglsPay()) {
            closeSelf();
        }
    }

    // 產生大於 100 的隨機 request code
    private static int getRequestCode() {

        int requestCode = -1;
        int randomValue = 0;

        // Math.random() * 999 lies in [0, 999), so randomValue is 1 to 999 and the upper bound
        // always holds. The loop repeats only while the value is 100 or less, so the result is 101
        // to 999. A draw of 0.05 gives 49 + 1 = 50 and is rejected; a draw of 0.5 gives 499 + 1 =
        // 500 and is returned.
        while (!((requestCode > 100) && (0 < randomValue && randomValue <= 1000))) {
            randomValue = (int) (Math.random() * 999.0D) + 1;
            requestCode = randomValue;
        }

        return requestCode;
    }
}
