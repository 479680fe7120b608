/*
 * Singleton wrapper that sends game and purchase analytics to the Facebook App Events SDK.
 * checkState must run first: it reads the facebook_logger_enable flag from the app's manifest
 * metadata, requires EglsBase.isGooglePay() and a non-empty Settings.facebookAppId, and only then
 * creates the AppEventsLogger and marks the instance ready. Every log method checks isReady() and
 * isGooglePay() again, copies its arguments into a Bundle keyed by SDK parameter constants, logs
 * through the shared logger and writes the values to the debug log. When the checks fail the call
 * does nothing, so events sent before a successful checkState are dropped silently.
 */
package com.norlavex.support.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * 类功能描述：Facebook Log 接入
 */

public class FacebookLogger {
    /**
     * Result codes of checkState; they are only written into debug log lines and are never
     * returned to callers.
     */
    private final static int RESULT_INIT_FACEBOOK_LOGGER_SUCCESS = 0;
    private final static int RESULT_INIT_FACEBOOK_LOGGER_WITHOUT_APPID = 1;
    private final static int RESULT_INIT_FACEBOOK_LOGGER_NOT_ENABLE = 2;

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share a
     * single instance.
     */
    private static FacebookLogger instance = null;

    /**
     * True only while the last checkState call succeeded; each call recomputes it, so a later
     * failing call turns logging off again.
     */
    private boolean checkState = false;
    /**
     * Manifest flag as read by the last checkState call; nothing outside checkState reads it.
     */
    private boolean isEnable = false;
    /**
     * Facebook Logger 对象
     */
    private AppEventsLogger mLogger;

    private FacebookLogger() {
    }

    public static synchronized FacebookLogger getInstance() {
        if (instance == null) {
            instance = new FacebookLogger();
        }

        return instance;
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * 初始化状态
     *
     * @param activity 上下文
     */
    public void checkState(Activity activity) {
        // The flag defaults to false when the metadata key is absent, so logging stays off unless
        // the manifest turns it on.
        isEnable = AppUtil.getAppMeta(activity).getBoolean("facebook_logger_enable", false);
        // 已启用且为谷歌支付时初始化
        if (isEnable && EglsBase.isGooglePay()) {
            // 未配置 AppID，初始化失败
            if (FormatUtil.isEmpty(Settings.facebookAppId)) {
                LogUtil.debug("FacebookLogger -> checkState():resultCode = " + RESULT_INIT_FACEBOOK_LOGGER_WITHOUT_APPID);
                // mLogger keeps whatever value it had; isReady() returning false keeps the log
                // methods from using it.
                checkState = false;
            } else {
                LogUtil.debug("FacebookLogger -> checkState():resultCode = " + RESULT_INIT_FACEBOOK_LOGGER_SUCCESS);
                checkState = true;
                // The logger is bound to the configured app ID and is replaced on each successful
                // checkState call.
                mLogger = AppEventsLogger.newLogger(activity, Settings.facebookAppId);
            }
        } else {
            LogUtil.debug("FacebookLogger -> checkState():resultCode = " + RESULT_INIT_FACEBOOK_LOGGER_NOT_ENABLE);
            checkState = false;
        }
    }

    /**
     * 填写用户注册完成调用
     *
     * @param registrationMethod 注册方式（谷歌，facebook，邮箱等）
     */
    public void logCompletedRegistrationEvent(String registrationMethod) {
        // isGooglePay() is tested again on every call, not only at init, so events stop as soon as
        // that check turns false even after a successful checkState.
        if (isReady() && EglsBase.isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);

            mLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);

            LogUtil.debug("FacebookLogger -> logCompletedRegistrationEvent():registrationMethod = " + registrationMethod);
        }
    }

    /**
     * 用户在进行一定的游戏操作时消耗的虚拟币
     *
     * @param contentId   内容id
     * @param contentType 内容类型
     * @param totalValue  消费的虚拟金额
     */
    public void logSpentCreditsEvent(String contentId, String contentType, double totalValue) {
        if (isReady() && EglsBase.isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);

            // totalValue is passed as the event's valueToSum, which the SDK adds up across events;
            // for example, spending 30.0 credits adds 30.0 to the summed value.
            mLogger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS,
                    totalValue,
                    parameters);

            LogUtil.debug("FacebookLogger -> logSpentCreditsEvent():contentId = " + contentId);
            LogUtil.debug("FacebookLogger -> logSpentCreditsEvent():contentType = " + contentType);
            LogUtil.debug("FacebookLogger -> logSpentCreditsEvent():totalValue = " + totalValue);
        }
    }

    /**
     * 当应用程序的用户达到某个级别时调用
     *
     * @param level 游戏的用户获得级别
     */
    public void logAchievedLevelEvent(String level) {
        if (isReady() && EglsBase.isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);

            mLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);

            LogUtil.debug("FacebookLogger -> logAchievedLevelEvent():level = " + level);
        }
    }

    /**
     * 当应用程序的用户已解锁一项成就
     *
     * @param description 游戏中获得成就的描述
     */
    public void logUnlockedAchievementEvent(String description) {
        if (isReady() && EglsBase.isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);

            mLogger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, parameters);

            LogUtil.debug("FacebookLogger -> logUnlockedAchievementEvent():description = " + description);
        }
    }

    /**
     * 用户在您的应用程序完成教程时调用
     *
     * @param contentId 完成的教程名称
     * @param success   是否成功完成
     */
    public void logCompletedTutorialEvent(String contentId, boolean success) {
        if (isReady() && EglsBase.isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
            // The boolean is sent as an int: true becomes 1, false becomes 0.
            parameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);

            mLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, parameters);

            LogUtil.debug("FacebookLogger -> logCompletedTutorialEvent():contentId = " + contentId);
            LogUtil.debug("FacebookLogger -> logCompletedTutorialEvent():success = " + success);
        }
    }

    /**
     * 当用户启动购买结账流程时调用此事件
     *
     * @param contentId        购买内容的id
     * @param contentType      购买内容的具体类型
     * @param numItems         购买的数量
     * @param paymentInfoAvail 支付信息是否可用
     * @param currency         购买的货币类型（ISO 4217 code）
     * @param totalPrice       购买的价格
     */
    public void logInitiatedCheckoutEvent(String contentId, String contentType, int numItems, boolean paymentInfoAvail, String currency, double totalPrice) {
        if (isReady() && EglsBase.isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
            // paymentInfoAvail uses the same 1/0 encoding, and totalPrice below becomes
            // valueToSum; here the currency is only sent as a string parameter, unlike
            // logPurchasedEvent.
            parameters.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, paymentInfoAvail ? 1 : 0);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);

            mLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,
                    totalPrice,
                    parameters);

            LogUtil.debug("FacebookLogger -> logInitiatedCheckoutEvent():contentId = " + contentId);
            LogUtil.debug("FacebookLogger -> logInitiatedCheckoutEvent():contentType = " + contentType);
            LogUtil.debug("FacebookLogger -> logInitiatedCheckoutEvent():numItems = " + numItems);
            LogUtil.debug("FacebookLogger -> logInitiatedCheckoutEvent():paymentInfoAvailable = " + paymentInfoAvail);
            LogUtil.debug("FacebookLogger -> logInitiatedCheckoutEvent():currency = " + currency);
            LogUtil.debug("FacebookLogger -> logInitiatedCheckoutEvent():totalPrice = " + totalPrice);
        }
    }

    /**
     * 支付成功后调用
     *
     * @param numItems    购买物品的个数
     * @param contentType 购买内容的具体类型
     * @param contentId   购买内容的id
     * @param currency    购买的货币类型（ISO 4217 code）
     * @param price       购买的价格
     */
    public void logPurchasedEvent(int numItems, String contentType, String contentId, String currency, BigDecimal price) {
        if (isReady() && EglsBase.isGooglePay()) {
            Bundle addParameters = new Bundle();
            addParameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
            addParameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            addParameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
            addParameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);

            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217
            // and NullPointerException for null, and the exception reaches the caller before
            // anything is logged. The same code is also kept in the parameter Bundle.
            mLogger.logPurchase(price, Currency.getInstance(currency), addParameters);

            LogUtil.debug("FacebookLogger -> logPurchasedEvent():numItems = " + numItems);
            LogUtil.debug("FacebookLogger -> logPurchasedEvent():contentType = " + contentType);
            LogUtil.debug("FacebookLogger -> logPurchasedEvent():contentId = " + contentId);
            LogUtil.debug("FacebookLogger -> logPurchasedEvent():currency = " + currency);
            LogUtil.debug("FacebookLogger -> logPurchasedEvent():price = " + price);
        }
    }

    /**
     * 记录自定义的购买取消事件，在支付过程中取消时调用。
     *
     * @param numItems    购买的数量
     * @param contentType 购买内容的具体类型
     * @param contentId   购买内容的id
     * @param currency    购买的货币类型（ISO 4217 code）
     */
    public void logPurchaseCancelledEvent(int numItems, String contentType, String contentId, String currency) {
        if (isReady() && EglsBase.isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);

            // Custom event name, not an SDK constant; it carries the same four parameters as
            // logPurchasedEvent but no price.
            mLogger.logEvent("custom_purchase_cancelled_event", parameters);

            LogUtil.debug("FacebookLogger -> logPurchaseCancelledEvent():numItems = " + numItems);
            LogUtil.debug("FacebookLogger -> logPurchaseCancelledEvent():contentType = " + contentType);
            LogUtil.debug("FacebookLogger -> logPurchaseCancelledEvent():contentId = " + contentId);
            LogUtil.debug("FacebookLogger -> logPurchaseCancelledEvent():currency = " + currency);
        }
    }
}
