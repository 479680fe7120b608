/*
 * Wraps the Adyen checkout flow in a lazily created singleton whose ready flag gates each public
 * step. checkState must run first and sets the flag only when EglsBase reports Adyen as enabled.
 * requestPurchase asks CheckoutController for a payment session and passes the SDK token and
 * return URL to the caller's handler. handlePaymentSessionResponse takes a payment token from the
 * caller and opens the payment details screen under REQUEST_CODE_CHECKOUT. The host activity's
 * result then comes to onActivityResult, which reports finish, cancel or error to the purchase
 * handler held by EglsBase.
 */
package com.norlavex.payment.adyen;

import android.app.Activity;
import android.content.Intent;

import com.adyen.checkout.core.CheckoutException;
import com.adyen.checkout.core.PaymentMethodHandler;
import com.adyen.checkout.core.StartPaymentParameters;
import com.adyen.checkout.core.handler.StartPaymentParametersHandler;
import com.adyen.checkout.ui.CheckoutController;
import com.adyen.checkout.ui.CheckoutSetupParameters;
import com.adyen.checkout.ui.CheckoutSetupParametersHandler;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.LogUtil;

public class AdyenHelper
{
    /**
     * Reported to the session handler when a session is obtained, and logged by checkState when
     * Adyen is enabled.
     */
    private static final int RESULT_INIT_ADYEN_SUCCESS = 0;

    /**
     * Also sent to the session handler when the session request fails, so the handler sees the
     * same code for both cases.
     */
    private static final int RESULT_INIT_ADYEN_WITHOUT_ENABLE = 2;

    /**
     * 支付请求码
     */
    public static int REQUEST_CODE_CHECKOUT = 10101;

    private static AdyenHelper instance;

    /**
     * Set to true only in checkState; nothing in this class sets it back to false.
     */
    private boolean checkState = false;

    private AdyenHelper()
    {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized AdyenHelper getInstance()
    {
        if(AdyenHelper.instance == null)
        {
            AdyenHelper.instance = new AdyenHelper();
        }

        return AdyenHelper.instance;
    }

    public void checkState(final Activity activity)
    {
        int resultCode = RESULT_INIT_ADYEN_SUCCESS;

        // The loop body runs once; break skips any later checks after the first failure.
        do
        {
            if(!EglsBase.isAdyenPay())
            {
                resultCode = RESULT_INIT_ADYEN_WITHOUT_ENABLE;

                break;
            }
        }
        while(false);

        // A failed check only logs and leaves the flag at its previous value.
        if(resultCode == RESULT_INIT_ADYEN_SUCCESS)
        {
            this.checkState = true;

            LogUtil.debug("AdyenHelper -> checkState():resultCode = " + String.valueOf(resultCode));
        }
        else
        {
            LogUtil.debug("AdyenHelper -> checkState():resultCode = " + String.valueOf(resultCode));
        }

    }

    public boolean isReady()
    {
        return this.checkState;
    }

    /**
     * Does nothing until checkState has succeeded, so results are dropped for a helper that is not
     * ready.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data, final TradeInfo tradeInfo)
    {
        if(this.isReady())
        {
            LogUtil.debug("AdyenHelper -> onAtivityResult():requestCode = " + String.valueOf(requestCode));
            LogUtil.debug("AdyenHelper -> onAtivityResult():resultCode = " + String.valueOf(resultCode));

            // Other request codes are ignored, so the host can pass every activity result here
            // along with other helpers.
            if(requestCode == AdyenHelper.REQUEST_CODE_CHECKOUT)
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    // The null check guards only the log line; success is reported whether or not
                    // data is present.
                    if(data != null)
                    {
                        LogUtil.debug("AdyenHelper -> onAtivityResult():paymentResultCode = " + String.valueOf(PaymentMethodHandler.Util.getPaymentResult(data).getResultCode()));
                    }

                    // The trade info given by the caller is passed on unchanged to onFinish.
                    if(EglsBase.isHaveSDKPurchaseHandler())
                    {
                        EglsBase.getSDKPurchaseHandler().onFinish(tradeInfo);
                    }
                }
                else if(resultCode == Activity.RESULT_CANCELED)
                {
                    if(EglsBase.isHaveSDKPurchaseHandler())
                    {
                        EglsBase.getSDKPurchaseHandler().onCancel();
                    }
                }
                else
                {
                    // Any result other than OK or CANCELED counts as a failure; onError takes no
                    // argument, so no detail from the exception reaches the handler.
                    PaymentMethodHandler.Util.getCheckoutException(data);

                    if(EglsBase.isHaveSDKPurchaseHandler())
                    {
                        EglsBase.getSDKPurchaseHandler().onError();
                    }
                }
            }
        }
    }

    /**
     * When not ready, the purchase handler gets onCancel rather than onError, and the session
     * handler is never called.
     */
    public void requestPurchase(final Activity activity, final OnRequestPaymentSessionHandler handler)
    {
        if(this.isReady())
        {
            // The callbacks below can run after this method has returned, so the handler must stay
            // usable until one of them fires.
            CheckoutController.startPayment(activity, new CheckoutSetupParametersHandler()
            {
                @Override
                public void onRequestPaymentSession(final CheckoutSetupParameters checkoutSetupParameters)
                {
                    final String token = checkoutSetupParameters.getSdkToken();
                    final String returnUrl = checkoutSetupParameters.getReturnUrl();

                    // Only whether a token arrived is logged, not the token itself.
                    LogUtil.debug("AdyenHelper -> onRequestPaymentSession():token received = " + String.valueOf(token != null));
                    LogUtil.debug("AdyenHelper -> onRequestPaymentSession():returnUrl = " + String.valueOf(returnUrl));

                    if(handler != null)
                    {
                        handler.onRequestPaymentSession(RESULT_INIT_ADYEN_SUCCESS, token, returnUrl);
                    }
                }

                @Override
                public void onError(CheckoutException checkoutException)
                {
                    LogUtil.debug("AdyenHelper -> onError():message = " + String.valueOf(checkoutException.getMessage()));

                    if(handler != null)
                    {
                        // On failure the handler gets code 2 with null token and URL, so it must
                        // check resultCode before using either.
                        handler.onRequestPaymentSession(RESULT_INIT_ADYEN_WITHOUT_ENABLE, null, null);
                    }
                }
            });
        }
        else
        {
            if(EglsBase.isHaveSDKPurchaseHandler())
            {
                EglsBase.getSDKPurchaseHandler().onCancel();
            }
        }
    }

    /**
     * When not ready this returns silently with no callback to anyone.
     */
    public void handlePaymentSessionResponse(final Activity activity, final String paymentToken)
    {
        if(this.isReady())
        {
            CheckoutController.handlePaymentSessionResponse(activity, paymentToken, new StartPaymentParametersHandler()
            {
                @Override
                public void onPaymentInitialized(final StartPaymentParameters startPaymentParameters)
                {
                    // Launching the details screen with REQUEST_CODE_CHECKOUT is what routes its
                    // result back into onActivityResult.
                    LogUtil.debug("AdyenHelper -> onPaymentInitialized()");

                    // Depending on the CheckoutHandler, you can go ahead and handle payment details
                    CheckoutController.getCheckoutHandler(startPaymentParameters)
                            .handlePaymentMethodDetails(activity, AdyenHelper.REQUEST_CODE_CHECKOUT);
                }

                @Override
                public void onError(final CheckoutException checkoutException)
                {
                    LogUtil.debug("AdyenHelper -> onError():message = " + String.valueOf(checkoutException.getMessage()));

                    if(EglsBase.isHaveSDKPurchaseHandler())
                    {
                        EglsBase.getSDKPurchaseHandler().onError();
                    }
                }
            });
        }
    }

    /**
     * Receives 0 with the session's SDK token and return URL, or 2 with nulls when the session
     * request fails.
     */
    public interface OnRequestPaymentSessionHandler
    {
        void onRequestPaymentSession(int resultCode, String token, String returnUrl);
    }
}
