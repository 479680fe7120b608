/*
 * Drives platform sign-in, channel binding, SDK profile loading and payment requests through
 * EglsPlatformNativeHelper, as one object shared by the whole process. Each request method stamps
 * requestTimestamp and fires a native call. Results come back as a broadcast that
 * PlatformReceiver, registered in initSdk, passes to handleResultFromPlatform, where the request
 * and response ordinals choose the next step. A login takes two rounds: handleLogin gets provider
 * credentials and sends an auth request, and a successful auth triggers requestAccountQuery, whose
 * success saves and caches the account and reports it. Lifecycle hooks keep currentActivity and
 * activityStack current, and the result handling relies on both.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.components.EglsPaymentHelper;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.database.DatabaseManager;
import com.norlavex.platform.model.OrderInfo;
import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.components.EglsWatcher;
import com.norlavex.support.crunchyroll.CrunchyRollHelper;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.talkingdata.TalkingDataHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.StringUtil;
import com.norlavex.support.views.EglsWebView;
import com.norlavex.support.wechat.WeChatSocialHelper;

import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only getInstance is synchronized. The fields below are read and written without locks from
 * lifecycle hooks, broadcast callbacks and provider callbacks.
 */
public class EglsPlatformHelper {

    /**
     * Created lazily by getInstance and never set back to null in this class, so all the state
     * below lives as long as the process.
     */
    private static EglsPlatformHelper instance = null;

    /**
     * Account of the sign-in or bind in progress. handleLogin replaces it, provider callbacks and
     * the QUERY_ACCOUNT success step fill it in, and many result branches dereference it without a
     * check, so they assume a login or bind was started first.
     */
    private OrderInfo account = null;
    /**
     * Scratch report rebuilt before each onHandleLogin call. Only its string form reaches the
     * handler, so the field just holds the most recent report.
     */
    private JSONObject sdkResultJson;
    /**
     * Last signed-in account. It is restored from the database in initSdk and replaced through
     * setCachedAccount after a successful account query or bind; the real-name path,
     * updateRoleInfo and startChannelBindIfNeeded read it.
     */
    private OrderInfo cachedAccount = null;

    /**
     * Stored by the setters and handed out by the getters; this class never invokes these
     * callbacks itself.
     */
    private OnSimpleActionCallback signInCallback = null;
    private OnSimpleActionCallback bindCallback = null;
    private OnSimpleActionCallback registerCallback = null;

    private OnSimpleActionCallback logoutCallback = null;

    /**
     * Created and registered on the game activity when initSdk succeeds, and unregistered in
     * release.
     */
    private PlatformReceiver receiver = null;
    /**
     * The platform activity most recently created, started, resumed or given a result. Result
     * handling shows and hides progress, toasts and forwards results through it.
     */
    private EglsBaseActivity currentActivity;
    private EglsWebView webView;

    /**
     * Platform activities with the newest on top. onStart and onResume move a returning activity
     * to the top, and onDestroy removes it.
     */
    private Stack<EglsBaseActivity> activityStack = new Stack<>();

    /**
     * Passed to PlatformBanner.show after a successful account query; it changes only through
     * setRequiresRebind.
     */
    private boolean requiresRebind = false;
    private boolean autoLoginAllowed = true;
    /**
     * Set by every request method just before its native call, and read by
     * handleResultFromPlatform to log the elapsed time. Only one timestamp is kept, so with
     * overlapping requests the time is measured from the later one.
     */
    private long requestTimestamp = 0;

    private boolean loginInProgress = false;

    /**
     * Raised in onStart and lowered in onStop for each non-null platform activity.
     */
    private int activityCount = 0;
    /**
     * Rewritten by PlatformReceiver on each connectivity broadcast; no other code here assigns
     * these three flags.
     */
    private boolean networkAvailable = false;
    private boolean wifiAvailable = false;
    private boolean mobileAvailable = false;

    /**
     * Set true in initSdk when EglsBase.isKRPublishment() reports true, and otherwise only through
     * setSdkActive.
     */
    private boolean sdkActive = false;

    /**
     * Set false in release.
     */
    private boolean receiverRegistered = false;

    /**
     * Set from the initSdk argument. It enables the web view in initSdk, the portal URL read on
     * profile success and the portal page load after a login.
     */
    private boolean krPublishment = false;
    private ConnectivityManager connectivityManager;
    /**
     * Stops requestSdkProfile from sending a second profile request while one is out. It is
     * cleared on profile success, and on profile failure only while no passport host is known.
     */
    private boolean profileRequested = false;


    /**
     * Private, so getInstance is the only way to get the object.
     */
    private EglsPlatformHelper() {

    }

    /**
     * Lazy singleton; the synchronized modifier keeps two first calls on different threads from
     * building two instances.
     */
    public static synchronized EglsPlatformHelper getInstance() {
        if (null == instance) {
            instance = new EglsPlatformHelper();
        }
        return instance;
    }

    /**
     * Ends a failed bind: hides progress, toasts the given message and reports code 2, with null
     * type and name, to onHandleChannelBind. It uses currentActivity without a check, which holds
     * because every caller has already checked it is non-null.
     */
    private void handleChannelBindFailed(int state, int requestAction, int responseAction, String message) {
        EglsTester.printDebug("EglsPlatformHelper -> handleChannelBindFailed():channel bind failed");
        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> handleChannelBindFailed():channel bind failed");

        currentActivity.hideProgress();

        LogUtil.toast(currentActivity, message);

        if (EglsBase.isHaveSDKActionHandler()) {
            EglsBase.getSDKActionHandler().onHandleChannelBind(2, null, null);
        }

        // In auto-finish mode the bind screen closes after the failure; in any other mode it stays
        // open so the user can try again.
        if (PayChannelConfig.isAutoFinishMode()) {
            currentActivity.finish();
        }
    }

    /**
     * Reports a failed login, but only while the sign-in screen is current. From any other screen
     * the whole call does nothing, so neither the toast nor the handler report is made.
     */
    private void handleLoginFailed(int state, int requestAction, int responseAction, String message, String accountType) {
        if (isSignInActivity()) {

            EglsTester.printDebug("EglsPlatformHelper -> handleLoginFailed(" + state + "," + requestAction + "," + responseAction + "," + message + ")");

            // The toast shows a generic localized tip, not the server message; the server message
            // goes into the handler's JSON report instead.
            LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_5));

            // An empty passport host means the profile never loaded, so another profile request is
            // made. requestSdkProfile drops it if a request is already out.
            if (FormatUtil.isEmpty(Settings.passportHost)) {
                getInstance().requestSdkProfile();
            }

            if (EglsBase.isHaveSDKActionHandler()) {
                // The report carries type SDK, the message, state, both action ordinals and the
                // account type code. For example, a failed guest login reports accountType "0"
                // with onHandleLogin code 2.
                sdkResultJson = new JSONObject();
                try {
                    sdkResultJson.put("type", "SDK");
                    sdkResultJson.put("message", message);
                    sdkResultJson.put("state", state);
                    sdkResultJson.put("requestAction", requestAction);
                    sdkResultJson.put("responseAction", responseAction);
                    sdkResultJson.put("accountType", accountType);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EglsBase.getSDKActionHandler().onHandleLogin(2, null, null, accountType, null, sdkResultJson.toString());
            }

            // Hiding progress and forwarding here matter because handleResultFromPlatform returns
            // early for sign-in screens on these requests and never reaches its own hide and
            // forward steps.
            currentActivity.hideProgress();

            currentActivity.handleResultFromPlatform(state, requestAction, responseAction, message);
        }
    }

    /**
     * Finishes a successful bind. When the first stored player row is a guest (account_type "0"),
     * the bound account takes over that row's login type and its egls account, uid and token, is
     * saved and becomes the cached account. For any other stored type only a debug line is
     * written. Both cases then report code 0 with the bound type and nickname and forward the
     * result to the current screen.
     */
    private void handleChannelBindSuccessed(int state, int requestAction, int responseAction, String message) {

        DatabaseManager dbManager = new DatabaseManager(currentActivity);
        Cursor cursor = dbManager.queryJoinedPlayers();
        // With no stored row, nothing is merged and the method goes straight to closing and
        // reporting.
        if (cursor != null && cursor.moveToFirst()) {

            String accountTypeBeforeBind = cursor.getString(cursor.getColumnIndex("account_type"));
            // Guest case: the guest passport's credentials are copied into account, so the bound
            // channel account is saved under the guest's egls identity.
            if (accountTypeBeforeBind.equals("0")) {

                String loginTypeBeforeBind = cursor.getString(cursor.getColumnIndex("login_type"));
                account.setLoginType(loginTypeBeforeBind);

                String eglsAccountBeforeBind = cursor.getString(cursor.getColumnIndex("egls_account"));
                account.setEglsAccount(eglsAccountBeforeBind);

                String eglsUidBeforeBind = cursor.getString(cursor.getColumnIndex("egls_uid"));
                account.setEglsUid(eglsUidBeforeBind);

                String eglsTokenBeforeBind = cursor.getString(cursor.getColumnIndex("egls_token"));
                account.setEglsToken(eglsTokenBeforeBind);


                // clearLast and replaceLast receive the copied egls account before the row is
                // rewritten. This is the same order the account query success path uses.
                dbManager.clearLast();

                dbManager.replaceLast(eglsAccountBeforeBind);

                // The row keyed by this egls account is deleted first, and saveAccount then writes
                // the merged account in its place.
                dbManager.deletePlayer("egls_account", account.getEglsAccount());
                dbManager.saveAccount(account);


                // The merged account becomes the cached one. For an egls type this also stores its
                // egls account in shared preferences.
                getInstance().setCachedAccount(account);

                String guestAccountChangeTip = "EglsPlatformHelper -> handleChannelBindSuccessed():guest account has changed";

                EglsTester.printDebug(guestAccountChangeTip);
                EglsWatcher.getInstance().appendText(guestAccountChangeTip);
            } else {

                String channelAccountAddTip = "EglsPlatformHelper -> handleChannelBindSuccessed():channel account has added";

                EglsTester.printDebug(channelAccountAddTip);
                EglsWatcher.getInstance().appendText(channelAccountAddTip);
            }
        }

        // The cursor is closed whenever one was returned, including when it had no rows, and the
        // manager is closed after it.
        if (cursor != null)
            cursor.close();
        dbManager.close();

        if (EglsBase.isHaveSDKActionHandler()) {
            // account is the object handleLogin set for this bind, so its type and nickname are
            // the channel values the provider callback stored.
            EglsBase.getSDKActionHandler().onHandleChannelBind(0, account.getAccountType(), account.getNickName());
        }

        currentActivity.handleResultFromPlatform(state, requestAction, responseAction, message);
    }

    /**
     * Routes failures of the profile request and of the login requests. A failed profile reports
     * code 2 to onHandleProfile and, while no passport host is known, clears profileRequested so
     * the retry that follows is not dropped. A failed login is mapped to its account type code and
     * passed on to handleLoginFailed.
     */
    private void handleResponseFailed(int state, int requestAction, int responseAction, String message) {
        EglsTester.printDebug("EglsPlatformHelper -> handleResponseFailed(" + state + "," + requestAction + "," + responseAction + "," + message + ")");

        if (requestAction == Action.Request.REQUEST_POLICY.ordinal()) {

            if (EglsBase.isHaveSDKActionHandler()) {
                EglsBase.getSDKActionHandler().onHandleProfile(2, null);
            }

            if (FormatUtil.isEmpty(Settings.passportHost)) {
                profileRequested = false;
                getInstance().requestSdkProfile();
            }
        } else {

            // Reverse of the mapping in handleLogin. For example, LOGIN_THIRD_GOOGLE gives "2" and
            // LOGIN_QUICK gives "0".
            String accountType = "";
            if (requestAction == Action.Request.LOGIN_THIRD_CR.ordinal()) {
                accountType = "6";
            } else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
                accountType = "3";
            } else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
                accountType = "2";
            } else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
                accountType = "5";
            } else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
                accountType = "4";
            } else if (requestAction == Action.Request.LOGIN.ordinal()) {
                accountType = "1";
            } else if (requestAction == Action.Request.LOGIN_QUICK.ordinal()) {
                accountType = "0";
            } else {
                // Requests outside the login set, such as binds, leave without any report here.
                return;
            }

            handleLoginFailed(state, requestAction, responseAction, message, accountType);
        }
    }

    /**
     * Single entry point for native results. When the state is neither 0 nor 2, the request
     * ordinal picks a branch: profile success stores hosts and URIs, bind results go to the bind
     * handlers, login successes chain into requestAccountQuery, and QUERY_ACCOUNT success
     * completes the sign-in. States 0 and 2 skip this chain and go to the failure handling at the
     * end. Branches that neither finish nor return fall through to forward the result to
     * currentActivity.
     */
    private void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {

        EglsTester.printDebug("EglsPlatformHelper -> handleResultFromPlatform(" + state + "," + requestAction + "," + responseAction + (FormatUtil.isEmpty(message) ? "" : "," + message) + ")");
        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> handleResultFromPlatform(" + state + "," + requestAction + "," + responseAction + (FormatUtil.isEmpty(message) ? "" : "," + message) + ")");
        // Elapsed time since the latest request. For example, a request stamped at 1000 ms and
        // answered at 1350 ms logs "350ms".
        EglsWatcher.getInstance().appendText("consuming time -> " + (System.currentTimeMillis() - requestTimestamp) + "ms\n");

        // Only states other than 0 and 2 enter the per-request branches below. For example, state
        // 1 with QUERY_ACCOUNT takes the account query step, while state 0 with the same request
        // skips straight to the generic tip toast.
        if (state != 2 && state != 0) {
            // Results of requestSdkActivity, sent after profile success, are dropped here.
            if (requestAction == Action.Request.SDK_ACTIVITY.ordinal()) {
                return;
            } else if (requestAction == Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {

                // With no current screen the result is dropped. On success the screen is told
                // first and then the account is queried with the cached token, so getCachedAccount
                // must be non-null. A non-success falls through to the forward at the end of the
                // chain.
                if (this.currentActivity!= null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        currentActivity.handleResultFromPlatform(state, requestAction, responseAction, message);
                        requestAccountQuery(getInstance().getCachedAccount().getEglsToken());
                        return;
                    }

                } else {
                    return;
                }

            } else if (requestAction == Action.Request.QUERY_ACCOUNT.ordinal()) {

                if (this.currentActivity != null) {
                    // A successful query completes the sign-in only while the sign-in screen is
                    // current. From another screen it is just forwarded by the step after the
                    // chain.
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        if (isSignInActivity()) {

                            // The native helper holds the values from the last login, and they
                            // overwrite what the provider callback stored in account.
                            account.setEglsToken(EglsPlatformNativeHelper.getLoginToken());
                            account.setEglsUid(EglsPlatformNativeHelper.getLoginPassportAccountId());
                            account.setEglsAccount(EglsPlatformNativeHelper.getLoginPassportAccount());
                            account.setMobile(EglsPlatformNativeHelper.getAccountMobile(), true);
                            account.setMail(EglsPlatformNativeHelper.getAccountMail(), true);

                            // Order matters: clear the last marker, mark this egls account as
                            // last, then save. The bind merge uses the same order.
                            DatabaseManager dbManager = new DatabaseManager(currentActivity);
                            dbManager.clearLast();
                            dbManager.replaceLast(account.getEglsAccount());
                            dbManager.saveAccount(account);
                            dbManager.close();

                            // From here on the banner and reports read getCachedAccount, which is
                            // now the same object as account.
                            setCachedAccount(account);

                            currentActivity.hideProgress();
                            String playerName;
                            // The banner name is the nickname or, if it is empty, the decoded user
                            // account. Emails and phone numbers are then masked through FormatUtil
                            // before the name is appended to the tip text.
                            if (FormatUtil.isEmpty(getCachedAccount().getNickName())) {
                                playerName = AppUtil.deCode(getCachedAccount().getUserAccount());
                            } else {
                                playerName = getCachedAccount().getNickName();
                            }
                            if (FormatUtil.isEmail(playerName))
                                playerName = FormatUtil.hideEmail(playerName);
                            else if (FormatUtil.isPhoneNumber(playerName))
                                playerName = FormatUtil.hidePhoneNumber(playerName);
                            String bannerContent = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_72) + playerName;

                            // isEnableShowBanner comes from the app's manifest metadata and
                            // defaults to true when absent.
                            boolean permitShowingBanner = AppUtil.getAppMeta(EglsBase.gameActivity).getBoolean("isEnableShowBanner", true);
                            // && binds tighter than ||, so the banner shows when neither silent
                            // sign-in nor auto-finish mode is on, or on any run after the first.
                            // For example, silent sign-in on a first run shows nothing, and the
                            // same on a later run shows the banner.
                            if (permitShowingBanner && (!PayChannelConfig.isSilentSignIn() && !PayChannelConfig.isAutoFinishMode() || !AppUtil.isFirstRun())) {
                                PlatformBanner.getInstance().show(bannerContent, requiresRebind);
                            }

                            // The handler gets code 0 with the token, uid, type and nickname, plus
                            // the JSON report of this result.
                            if (EglsBase.isHaveSDKActionHandler()) {

                                EglsWatcher.getInstance().appendText("AGPLoginProcessListener -> onLoginProcess(" + responseAction + "," + account.getEglsToken() + "," + account.getEglsUid() + "," + account.getAccountType() + "," + account.getNickName() + ")");
                                sdkResultJson = new JSONObject();
                                try {
                                    sdkResultJson.put("type", "SDK");
                                    sdkResultJson.put("message", message);
                                    sdkResultJson.put("state", state);
                                    sdkResultJson.put("requestAction", requestAction);
                                    sdkResultJson.put("responseAction", responseAction);
                                    sdkResultJson.put("accountType", account.getAccountType());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                EglsBase.getSDKActionHandler().onHandleLogin(
                                        0,
                                        account.getEglsToken(),
                                        account.getEglsUid(),
                                        account.getAccountType(),
                                        account.getNickName(),
                                        sdkResultJson.toString());
                            }

                            // The egls uid becomes the customer user id for AppsFlyer and, with
                            // the account type, the TalkingData account.
                            AppsFlyerHelper.getInstance().setCustomerUserId(account.getEglsUid());
                            TalkingDataHelper.getInstance().setAccount(account.getAccountType(), account.getEglsUid());

                            // loadUrl needs the web view that attachWebView makes; initSdk creates
                            // it when this same flag is set, and portalURL is filled on profile
                            // success.
                            if (isKrPublishment()) {
                                getInstance().loadUrl(Settings.portalURL + "?eglsticket=" + account.getEglsToken() + "&eglsaccount=" + account.getEglsUid() + "&userToken=" + "123456");
                            }
                        }

                    } else {

                        // Failed query: progress is hidden on any screen. Only the sign-in screen
                        // also reports code 2 with the fixed "Query Account Error" message, and
                        // the server message goes to the toast.
                        currentActivity.hideProgress();

                        if (isSignInActivity() && EglsBase.isHaveSDKActionHandler()) {

                            sdkResultJson = new JSONObject();
                            try {
                                sdkResultJson.put("type", "SDK");
                                sdkResultJson.put("message", "Query Account Error");
                                sdkResultJson.put("state", state);
                                sdkResultJson.put("requestAction", requestAction);
                                sdkResultJson.put("responseAction", responseAction);
                                sdkResultJson.put("accountType", account.getAccountType());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EglsBase.getSDKActionHandler().onHandleLogin(
                                    2,
                                    null,
                                    null,
                                    account.getAccountType(),
                                    null,
                                    sdkResultJson.toString());
                        }

                        LogUtil.toast(currentActivity, message);
                    }

                } else {
                    return;
                }
            } else if (requestAction == Action.Request.BIND_THIRD_CR.ordinal()) {

                if (this.currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        // A successful bind clears the token-invalid mark that a LOGIN_FAIL login
                        // result sets.
                        PayChannelConfig.setTokenInvalid(false);

                        handleChannelBindSuccessed(state, requestAction, responseAction, message);

                    } else {

                        // LOGIN_FAIL and other failures keep the server message. ACCOUNT_REPEAT
                        // swaps in a localized tip for this channel; the other bind branches do
                        // the same with their own tip.
                        if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                            handleChannelBindFailed(state, requestAction, responseAction, message);
                        } else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {

                            String exceptMessage = currentActivity.getString(R.string.egls_agp_sys_tip_77);

                            handleChannelBindFailed(state, requestAction, responseAction, exceptMessage);
                        } else {
                            handleChannelBindFailed(state, requestAction, responseAction, message);
                        }
                    }
                }
                // Every bind branch returns here. Bind results are therefore forwarded only from
                // inside the bind handlers, and not at all when there is no current screen.
                return;
            } else if (requestAction == Action.Request.BIND_THIRD_FACEBOOK.ordinal()) {

                if (this.currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        PayChannelConfig.setTokenInvalid(false);

                        handleChannelBindSuccessed(state, requestAction, responseAction, message);

                    } else {

                        if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                            handleChannelBindFailed(state, requestAction, responseAction, message);
                        } else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {

                            String exceptMessage;
                            exceptMessage = currentActivity.getString(R.string.egls_agp_sys_tip_32);

                            handleChannelBindFailed(state, requestAction, responseAction, exceptMessage);
                        } else {
                            handleChannelBindFailed(state, requestAction, responseAction, message);
                        }
                    }
                }
                return;
            } else if (requestAction == Action.Request.BIND_THIRD_GOOGLE.ordinal()) {

                if (this.currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        PayChannelConfig.setTokenInvalid(false);

                        handleChannelBindSuccessed(state, requestAction, responseAction, message);

                    } else {

                        if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                            handleChannelBindFailed(state, requestAction, responseAction, message);
                        } else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {

                            String exceptMessage;
                            exceptMessage = currentActivity.getString(R.string.egls_agp_sys_tip_31);

                            handleChannelBindFailed(state, requestAction, responseAction, exceptMessage);
                        } else {
                            handleChannelBindFailed(state, requestAction, responseAction, message);
                        }
                    }
                }
                return;
            } else if (requestAction == Action.Request.BIND_THIRD_QQ.ordinal()) {

                if (this.currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        PayChannelConfig.setTokenInvalid(false);

                        handleChannelBindSuccessed(state, requestAction, responseAction, message);

                    } else {

                        if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                            handleChannelBindFailed(state, requestAction, responseAction, message);
                        } else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {

                            String exceptMessage;
                            exceptMessage = currentActivity.getString(R.string.egls_agp_sys_tip_66);

                            handleChannelBindFailed(state, requestAction, responseAction, exceptMessage);
                        } else {
                            handleChannelBindFailed(state, requestAction, responseAction, message);
                        }
                    }
                }
                return;
            } else if (requestAction == Action.Request.BIND_THIRD_WE_CHAT.ordinal()) {

                if (this.currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        // WeChat bind success first fetches the nickname. accessToken and openId
                        // come from the JSON in getAccountExt and stay empty if it is missing or
                        // cannot be parsed. The bind completes only inside the user-info callback.
                        String accessToken = "";
                        String openId = "";
                        try {
                            String extraParams = EglsPlatformNativeHelper.getAccountExt();
                            JSONObject extraParamsJson = new JSONObject(extraParams);

                            accessToken = extraParamsJson.optString("accessToken", "");
                            openId = extraParamsJson.optString("openId", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        WeChatSocialHelper.getInstance().requestUserInfo(accessToken, openId, new WeChatSocialHelper.RequestUserInfoCallback() {

                            @Override
                            public void onResponse(String nickName, int sex, String headUrl) {

                                PayChannelConfig.setTokenInvalid(false);

                                // The fetched WeChat nickname is what handleChannelBindSuccessed
                                // then reports to onHandleChannelBind.
                                account.setNickName(nickName);

                                handleChannelBindSuccessed(state, requestAction, responseAction, message);
                            }
                        });

                    } else {

                        if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                            handleChannelBindFailed(state, requestAction, responseAction, message);
                        } else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {

                            String exceptMessage;
                            exceptMessage = currentActivity.getString(R.string.egls_agp_sys_tip_60);

                            handleChannelBindFailed(state, requestAction, responseAction, exceptMessage);
                        } else {

                            handleChannelBindFailed(state, requestAction, responseAction, message);
                        }
                    }
                }
                return;
            } else if (requestAction == Action.Request.LOGIN_THIRD_CR.ordinal()) {

                if (this.currentActivity != null) {
                    // Login success: clear the token-invalid mark, log a registration event when
                    // getIsNew gives 0, then query the account with the login token. The later
                    // QUERY_ACCOUNT result completes the sign-in.
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        PayChannelConfig.setTokenInvalid(false);

                        String isNew = EglsPlatformNativeHelper.getIsNew();
                        // Only an empty value is skipped; Integer.parseInt throws
                        // NumberFormatException on any non-numeric text.
                        if (!FormatUtil.isEmpty(isNew) && Integer.parseInt(isNew) == 0) {
                            FacebookLogger.getInstance().logCompletedRegistrationEvent("crunchyroll");
                        }


                        requestAccountQuery(EglsPlatformNativeHelper.getLoginToken());
                        return;
                    } else {

                        // Failures other than LOGIN_FAIL go to handleLoginFailed with type "6" and
                        // return. LOGIN_FAIL hides progress, marks the token invalid, toasts tip_3
                        // + channel name + tip_4, calls onHandleTokenFailure and falls through to
                        // forward the result.
                        if (responseAction != Action.Response.LOGIN_FAIL.ordinal()) {
                            handleLoginFailed(state, requestAction, responseAction, message, "6");
                            return;
                        } else {
                            currentActivity.hideProgress();

                            PayChannelConfig.setTokenInvalid(true);

                            String accountTypeString = currentActivity.getString(R.string.egls_agp_text_cr);
                            String switchAccountTip = currentActivity.getString(R.string.egls_agp_sys_tip_3) + accountTypeString;
                            String thisContinueRequest = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                            String toastMessage = switchAccountTip + thisContinueRequest;
                            LogUtil.toast(currentActivity, toastMessage);

                            if (EglsBase.isHaveSDKActionHandler()) {
                                EglsBase.getSDKActionHandler().onHandleTokenFailure();
                            }
                        }
                    }
                } else {
                    return;
                }
            } else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {

                if (this.currentActivity != null) {
                    // Same flow as the Crunchyroll branch, with event name "facebook", channel
                    // text egls_agp_text_facebook and type "3".
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        PayChannelConfig.setTokenInvalid(false);

                        String isNew = EglsPlatformNativeHelper.getIsNew();
                        if (!FormatUtil.isEmpty(isNew) && Integer.parseInt(isNew) == 0) {
                            FacebookLogger.getInstance().logCompletedRegistrationEvent("facebook");
                        }


                        requestAccountQuery(EglsPlatformNativeHelper.getLoginToken());
                        return;
                    } else {

                        if (responseAction != Action.Response.LOGIN_FAIL.ordinal()) {
                            handleLoginFailed(state, requestAction, responseAction, message, "3");
                            return;
                        } else {
                            currentActivity.hideProgress();

                            PayChannelConfig.setTokenInvalid(true);

                            String accountTypeString = currentActivity.getString(R.string.egls_agp_text_facebook);
                            String switchAccountTip = currentActivity.getString(R.string.egls_agp_sys_tip_3) + accountTypeString;
                            String thisContinueRequest = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                            String toastMessage = switchAccountTip + thisContinueRequest;
                            LogUtil.toast(currentActivity, toastMessage);

                            if (EglsBase.isHaveSDKActionHandler()) {
                                EglsBase.getSDKActionHandler().onHandleTokenFailure();
                            }
                        }
                    }
                } else {
                    return;
                }
            } else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {

                if (this.currentActivity != null) {
                    // Same flow again for Google, with event name "google" and type "2".
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        PayChannelConfig.setTokenInvalid(false);

                        String isNew = EglsPlatformNativeHelper.getIsNew();
                        if (!FormatUtil.isEmpty(isNew) && Integer.parseInt(isNew) == 0) {
                            FacebookLogger.getInstance().logCompletedRegistrationEvent("google");
                        }


                        requestAccountQuery(EglsPlatformNativeHelper.getLoginToken());
                        return;

                    } else {

                        if (responseAction != Action.Response.LOGIN_FAIL.ordinal()) {
                            handleLoginFailed(state, requestAction, responseAction, message, "2");
                            return;
                        } else {
                            currentActivity.hideProgress();

                            PayChannelConfig.setTokenInvalid(true);

                            String accountTypeString = currentActivity.getString(R.string.egls_agp_text_google);
                            String switchAccountTip = currentActivity.getString(R.string.egls_agp_sys_tip_3) + accountTypeString;
                            String thisContinueRequest = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                            String toastMessage = switchAccountTip + thisContinueRequest;
                            LogUtil.toast(currentActivity, toastMessage);

                            if (EglsBase.isHaveSDKActionHandler()) {
                                EglsBase.getSDKActionHandler().onHandleTokenFailure();
                            }
                        }
                    }
                } else {
                    return;
                }
            } else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()) {

                if (this.currentActivity != null) {
                    // Unlike the other login branches, QQ success logs no registration event
                    // before the query.
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        PayChannelConfig.setTokenInvalid(false);

                        requestAccountQuery(EglsPlatformNativeHelper.getLoginToken());
                        return;

                    } else {

                        if (responseAction != Action.Response.LOGIN_FAIL.ordinal()) {
                            handleLoginFailed(state, requestAction, responseAction, message, "5");
                            return;
                        } else {
                            currentActivity.hideProgress();

                            PayChannelConfig.setTokenInvalid(true);

                            String accountTypeString = currentActivity.getString(R.string.egls_agp_text_qq);
                            String switchAccountTip = currentActivity.getString(R.string.egls_agp_sys_tip_3) + accountTypeString;
                            String thisContinueRequest = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                            String toastMessage = switchAccountTip + thisContinueRequest;
                            LogUtil.toast(currentActivity, toastMessage);

                            if (EglsBase.isHaveSDKActionHandler()) {
                                EglsBase.getSDKActionHandler().onHandleTokenFailure();
                            }
                        }
                    }
                } else {
                    return;
                }
            } else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {

                if (this.currentActivity != null) {
                    // Success fetches the WeChat nickname before the query. The nickname and type
                    // "4" are set inside the callback and requestAccountQuery runs there, so the
                    // return below happens before the query is sent.
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        PayChannelConfig.setTokenInvalid(false);

                        String accessToken = "";
                        String openId = "";
                        try {
                            String extraParams = EglsPlatformNativeHelper.getAccountExt();
                            JSONObject extraParamsJson = new JSONObject(extraParams);

                            accessToken = extraParamsJson.optString("accessToken", "");
                            openId = extraParamsJson.optString("openId", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        WeChatSocialHelper.getInstance().requestUserInfo(accessToken, openId, new WeChatSocialHelper.RequestUserInfoCallback() {

                            @Override
                            public void onResponse(String nickName, int sex, String headUrl) {

                                account.setNickName(nickName);
                                account.setAccountType("4");


                                requestAccountQuery(EglsPlatformNativeHelper.getLoginToken());
                            }
                        });
                        return;

                    } else {

                        if (responseAction != Action.Response.LOGIN_FAIL.ordinal()) {
                            handleLoginFailed(state, requestAction, responseAction, message, "4");
                            return;
                        } else {
                            currentActivity.hideProgress();

                            PayChannelConfig.setTokenInvalid(true);

                            String accountTypeString = currentActivity.getString(R.string.egls_agp_text_wechat);
                            String switchAccountTip = currentActivity.getString(R.string.egls_agp_sys_tip_3) + accountTypeString;
                            String thisContinueRequest = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                            String toastMessage = switchAccountTip + thisContinueRequest;
                            LogUtil.toast(currentActivity, toastMessage);

                            if (EglsBase.isHaveSDKActionHandler()) {
                                EglsBase.getSDKActionHandler().onHandleTokenFailure();
                            }
                        }
                    }
                } else {
                    return;
                }
            } else if (requestAction == Action.Request.LOGIN.ordinal()) {

                if (this.currentActivity != null) {
                    // Egls account login. AUTHENTICATION_FAIL only hides progress, LOGIN_FAIL
                    // marks the token invalid like the channel branches, and any other failure
                    // goes to handleLoginFailed with "1". The first two fall through to forward
                    // the result.
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        PayChannelConfig.setTokenInvalid(false);

                        String isNew = EglsPlatformNativeHelper.getIsNew();
                        if (!FormatUtil.isEmpty(isNew) && Integer.parseInt(isNew) == 0) {
                            FacebookLogger.getInstance().logCompletedRegistrationEvent("egls");
                        }


                        requestAccountQuery(EglsPlatformNativeHelper.getLoginToken());
                        return;
                    } else {

                        if (responseAction == Action.Response.AUTHENTICATION_FAIL.ordinal()) {
                            currentActivity.hideProgress();
                        } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                            currentActivity.hideProgress();

                            PayChannelConfig.setTokenInvalid(true);

                            String accountTypeString = currentActivity.getString(R.string.egls_agp_text_egls);
                            String switchAccountTip = currentActivity.getString(R.string.egls_agp_sys_tip_3) + accountTypeString;
                            String thisContinueRequest = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                            String toastMessage = switchAccountTip + thisContinueRequest;
                            LogUtil.toast(currentActivity, toastMessage);

                            if (EglsBase.isHaveSDKActionHandler()) {
                                EglsBase.getSDKActionHandler().onHandleTokenFailure();
                            }
                        } else {
                            handleLoginFailed(state, requestAction, responseAction, message, "1");
                            return;
                        }
                    }
                } else {
                    return;
                }
            } else if (requestAction == Action.Request.LOGIN_QUICK.ordinal()) {

                if (this.currentActivity != null) {
                    // Guest login follows the channel pattern, with event name "guest", the guest
                    // channel text and type "0".
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {

                        PayChannelConfig.setTokenInvalid(false);

                        String isNew = EglsPlatformNativeHelper.getIsNew();
                        if (!FormatUtil.isEmpty(isNew) && Integer.parseInt(isNew) == 0) {
                            FacebookLogger.getInstance().logCompletedRegistrationEvent("guest");
                        }


                        requestAccountQuery(EglsPlatformNativeHelper.getLoginToken());
                        return;
                    } else {

                        if (responseAction != Action.Response.LOGIN_FAIL.ordinal()) {
                            handleLoginFailed(state, requestAction, responseAction, message, "0");
                            return;
                        } else {
                            currentActivity.hideProgress();

                            PayChannelConfig.setTokenInvalid(true);

                            String accountTypeString = currentActivity.getString(R.string.egls_agp_text_guest);
                            String switchAccountTip = currentActivity.getString(R.string.egls_agp_sys_tip_3) + accountTypeString;
                            String thisContinueRequest = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                            String toastMessage = switchAccountTip + thisContinueRequest;
                            LogUtil.toast(currentActivity, toastMessage);

                            if (EglsBase.isHaveSDKActionHandler()) {
                                EglsBase.getSDKActionHandler().onHandleTokenFailure();
                            }
                        }
                    }
                } else {
                    return;
                }
            } else if (requestAction == Action.Request.REQUEST_POLICY.ordinal()) {

                // Profile success stores everything later requests need, starts the text
                // downloads, reports code 0 to onHandleProfile and clears profileRequested.
                if (responseAction == Action.Response.SUCCESS.ordinal()) {

                    // The passport host is kept in Settings and in shared preferences under
                    // egls_passport_host; handleLogin refuses to start while it is empty.
                    Settings.passportHost = EglsPlatformNativeHelper.getPassportHost();
                    FileUtil.setSPString(EglsBase.gameActivity, "egls_passport_host", Settings.passportHost);

                    PayChannelConfig.clientVersionStatus = EglsPlatformNativeHelper.getClientVersionStatus();

                    PayChannelConfig.agreementUri = EglsPlatformNativeHelper.getAgreementURI();
                    if (!TextUtils.isEmpty(PayChannelConfig.agreementUri)) {
                        // agreementType is 0 when the URI contains "egls" or lacks "elive", and 1
                        // otherwise. For example, "/elive/terms" gives 1, while "/terms" and
                        // "/egls/elive" give 0. An empty URI leaves the previous type unchanged.
                        if (PayChannelConfig.agreementUri.contains("egls") || !PayChannelConfig.agreementUri.contains("elive"))
                            PayChannelConfig.agreementType = 0;
                        else
                            PayChannelConfig.agreementType = 1;
                    }
                    StringUtil.uriToString("http://" + Settings.passportHost + PayChannelConfig.agreementUri, new StringUtil.OnLoadStringCallback() {

                        @Override
                        public void onLoaded(String result) {
                            PayChannelConfig.agreementContent = result;

                            Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                            EglsBase.gameActivity.sendBroadcast(intent);
                        }
                    });

                    PayChannelConfig.policyUri = EglsPlatformNativeHelper.getPolicyURI();
                    StringUtil.uriToString("http://" + Settings.passportHost + PayChannelConfig.policyUri, new StringUtil.OnLoadStringCallback() {

                        @Override
                        public void onLoaded(String result) {
                            PayChannelConfig.policyContent = result;

                            Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_POLICY");
                            EglsBase.gameActivity.sendBroadcast(intent);
                        }
                    });

                    // The SDK activity request sent here has its result dropped by the
                    // SDK_ACTIVITY branch above.
                    requestSdkActivity("");

                    if (getInstance().isKrPublishment()) {
                        // The portal URL is only read for the publishment flag; loadUrl after a
                        // login appends the ticket and account parameters to it.
                        Settings.portalURL = EglsPlatformNativeHelper.getPortalURL();
                    }

                    if (EglsBase.isHaveSDKActionHandler()) {
                        EglsBase.getSDKActionHandler().onHandleProfile(0, null);
                    }

                    // Clearing the flag lets a later requestSdkProfile send a fresh request.
                    profileRequested = false;
                    return;
                }

                // A non-success profile result goes through handleResponseFailed, which reports
                // code 2 and may retry.
                handleResponseFailed(state, requestAction, responseAction, message);
                return;
            } else {
                // Any other request is forwarded unchanged when a screen is current.
                if (null != currentActivity) {
                    currentActivity.handleResultFromPlatform(state, requestAction, responseAction, message);
                }
                return;
            }

            // Reached only by branches that fall through: non-success real-name results, every
            // account query result, and LOGIN_FAIL or AUTHENTICATION_FAIL login results.
            currentActivity.handleResultFromPlatform(state, requestAction, responseAction, message);
            return;
        }

        // States 0 and 2: profile and login requests go to handleResponseFailed. Anything else
        // gets the generic tip toast, shown on the game activity when no platform screen is
        // current.
        if (requestAction == Action.Request.REQUEST_POLICY.ordinal()
                || requestAction == Action.Request.LOGIN_THIRD_CR.ordinal()
                || requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()
                || requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()
                || requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()
                || requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()
                || requestAction == Action.Request.LOGIN.ordinal()
                || requestAction == Action.Request.LOGIN_QUICK.ordinal()) {
            handleResponseFailed(state, requestAction, responseAction, message);
        } else {
            if (null != currentActivity) {
                LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_5));
            } else {
                LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_5));
            }
        }

        // On the sign-in screen, handleLoginFailed has already hidden progress and forwarded, so
        // requests whose ordinal is at or below LOGIN_THIRD_CR stop here. This check depends on
        // the declaration order of Action.Request.
        if (null == currentActivity || (isSignInActivity() && requestAction <= Action.Request.LOGIN_THIRD_CR.ordinal())) {
            return;
        }

        currentActivity.hideProgress();

        currentActivity.handleResultFromPlatform(state, requestAction, responseAction, message);
    }

    /**
     * Called after a provider sign-in errors or is cancelled. Auto-finish mode closes a sign-in or
     * channel-bind screen. Otherwise sign-in auto-finish or silent sign-in closes only a sign-in
     * screen, and with none of these set the screen stays open.
     */
    private void finishAuthActivity() {
        if (PayChannelConfig.isAutoFinishMode()) {
            if (currentActivity != null
                    && (currentActivity instanceof EglsSignInActivity
                    || currentActivity instanceof EglsChannelBindActivity)
                    ) {
                currentActivity.finish();
            }
        } else if (PayChannelConfig.isSignInAutoFinish() || PayChannelConfig.isSilentSignIn()) {
            if (currentActivity != null && currentActivity instanceof EglsSignInActivity) {
                currentActivity.finish();
            }
        }
    }

    /**
     * instanceof is false for null, so no current screen reads as not a bind screen.
     */
    private boolean isChannelBindActivity() {
        return currentActivity instanceof EglsChannelBindActivity;
    }

    private boolean isSignInActivity() {
        return currentActivity != null && currentActivity instanceof EglsSignInActivity;
    }

    /**
     * Card payment entry. Checks run in order: CP order info for CP games, product id and amount,
     * card number, then card password. The first failure shows a warning or a localized tip and
     * stops. ac must be an EglsPayActivity for the warning casts.
     */
    public void startPayment(Activity ac, int mode, String productId, String amount, String cpOrderInfo, String cardNumber, String cardPassword) {
        if (ac != null) {
            if (EglsBase.isCPGame() && FormatUtil.isEmpty(cpOrderInfo)) {
                ((EglsPayActivity) ac).showWarningToast();
                return;
            }
            if (FormatUtil.isEmpty(productId) || FormatUtil.isEmpty(amount)) {
                ((EglsPayActivity) ac).showWarningToast();
                return;
            }
            if (FormatUtil.isEmpty(cardNumber)) {
                LogUtil.toast(ac, ac.getString(R.string.egls_agp_sys_tip_46));
                return;
            }
            if (FormatUtil.isEmpty(cardPassword)) {
                LogUtil.toast(ac, ac.getString(R.string.egls_agp_sys_tip_47));
                return;
            }

            {
                // card type code sent with the card payment request
                String cardType;
                // A mode outside the four card steps still sends the payment, with an empty card
                // type.
                if (mode == Action.Step.MOBILE_PAY.ordinal()) {
                    cardType = "m";
                } else if (mode == Action.Step.UNICOM_PAY.ordinal()) {
                    cardType = "u";
                } else if (mode == Action.Step.TELECOM_PAY.ordinal()) {
                    cardType = "t";
                } else if (mode == Action.Step.J_CARD_PAY.ordinal()) {
                    cardType = "j";
                } else {
                    cardType = "";
                }
                cardPay(productId, amount, cpOrderInfo, cardType, cardNumber, cardPassword);
            }
        }
    }

    /**
     * Two steps: AdyenHelper first produces a payment session. On result 0 the session and its
     * sign go to the native adyenPay with Settings country and locale; any other result reports
     * onError to the purchase handler when one is set.
     */
    public void startAdyenPayment(final Activity activity, final String productId, final String amount, final String cpOrderInfo) {
        AdyenHelper.getInstance().requestPurchase(activity, new AdyenHelper.OnRequestPaymentSessionHandler() {

            @Override
            public void onRequestPaymentSession(int result, String paymentSession, String sessionSign) {
                if (result == 0) {
                    // The timestamp is stamped only when the session step succeeds, so the logged
                    // time covers the native payment alone.
                    requestTimestamp = System.currentTimeMillis();
                    EglsPlatformNativeHelper.adyenPay(productId, amount, cpOrderInfo, Settings.country, Settings.locale, paymentSession, sessionSign);
                    EglsWatcher.getInstance().appendText("EglsPlatformHelper -> aydenPay(" + productId + "," + amount + "," + cpOrderInfo + "," + paymentSession + "," + sessionSign + ")");
                } else {
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError();
                    }
                }
            }
        });
    }

    /**
     * Validates like startPayment, shows progress, then picks a payment route from the EglsBase
     * pay mode and the type flag. activity must be an EglsPayActivity for both casts.
     */
    public void startPaymentByType(Activity activity, String productId, String productName, String amount, String cpOrderInfo, String paymentType) {
        if (activity != null) {
            // && binds tighter than ||. Missing CP order info fails only for CP games, while a
            // missing product id or amount always fails.
            if (EglsBase.isCPGame() && FormatUtil.isEmpty(cpOrderInfo)
                    || FormatUtil.isEmpty(productId)
                    || FormatUtil.isEmpty(amount)
                    ) {
                ((EglsPayActivity) activity).showWarningToast();
                return;
            }
            ((EglsPayActivity) activity).showProgress();

            // Egls pay supports only the ALI and WECHAT flags; any other flag sends no request
            // after the progress is shown.
            if (EglsBase.isEglsPay()) {

                if (paymentType.equals("TYPE_FLAG_ALI")) {
                    aliPay(productId, amount, cpOrderInfo);
                } else if (paymentType.equals("TYPE_FLAG_WECHAT")) {
                    wxPay(productId, amount, cpOrderInfo);
                }
            } else {

                if (EglsBase.isGooglePay()) {

                    // Under Google pay, the MyCard web flag uses payment code "2", EC and EB have
                    // their own calls, and any other flag goes to googlePay.
                    if (paymentType.equals("TYPE_FLAG_MYCARD_WEB")) {

                        String paymentCode = "2";

                        myCardPay(productId, amount, cpOrderInfo, productName, paymentCode, "false");
                    } else if (paymentType.equals("TYPE_FLAG_EC")) {
                        ecPay(productId, amount, cpOrderInfo);
                    } else if (paymentType.equals("TYPE_FLAG_EB")) {
                        ebPay(productId, amount, cpOrderInfo);
                    } else {
                        googlePay(productId, amount, cpOrderInfo);
                    }
                } else if (EglsBase.isMycardPay()) {

                        // MyCard mode always uses payment code "1", whatever the type flag is.
                        String paymentCode = "1";
                        myCardPay(productId, amount, cpOrderInfo, productName, paymentCode, "false");

                } else if (EglsBase.isOneStorePay()) {
                    oneStorePay(productId, amount, cpOrderInfo);
                } else if (EglsBase.isGashPay()) {
                    // Gash payments are sent in TWD with the device's IPv4 address.
                    gashPay(productId, amount, cpOrderInfo, "TWD", AppUtil.getDeviceIPv4());
                } else if (EglsBase.isAdyenPay()) {
                    startAdyenPayment(activity, productId, amount, cpOrderInfo);
                }
            }
        }
    }

    /**
     * Starts base init and, on result 0, finishes platform setup: payment helper, client version,
     * banner, restoring the last account from the database, registering the receiver and, when
     * isKrPublishment is set, the web view. Result 2 ends the game; other results do nothing. A
     * null activity returns before the flag is even stored.
     */
    public void initSdk(final Activity activity, String projectId, boolean isKrPublishment) {
        if (activity == null) {
            return;
        }

        // Stored before the init call, so isKrPublishment() is already true while base init runs.
        setKrPublishment(isKrPublishment);

        // The listener receives the init result from EglsBase, and every setup step below runs
        // inside it.
        EglsBase.initActivity(activity, 86868, Constants.SdkType.EGLS.ordinal(), "4.7.70", projectId, new BaseInitProcessListener() {

            @Override
            public void onInitProcess(int result) {
                if (result == 0) {

                    EglsPaymentHelper.getInstance().initActivity(activity);

                    PayChannelConfig.setClientVersion(Settings.clientVersion);

                    PlatformBanner.getInstance().init();

                    DatabaseManager dbManager = new DatabaseManager(EglsBase.gameActivity);
                    // The first joined-player row is read only when a last account is recorded.
                    // Its columns fill a new cachedAccount, with extra_3 as the nickname and
                    // extra_4 as the user id.
                    if (dbManager.hasLastData()) {

                        Cursor cursor = dbManager.queryJoinedPlayers();
                        if (cursor.moveToFirst()) {
                            cachedAccount = new OrderInfo();

                            String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
                            cachedAccount.setAccountType(accountType);

                            String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
                            cachedAccount.setLoginType(loginType);

                            String userAccount = cursor.getString(cursor.getColumnIndex("user_account"));
                            cachedAccount.setUserAccount(userAccount, false);

                            String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
                            cachedAccount.setEglsAccount(eglsAccount);

                            String userPassword = cursor.getString(cursor.getColumnIndex("user_password"));
                            cachedAccount.setUserPassword(userPassword, false);

                            String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
                            cachedAccount.setEglsUid(eglsUid);

                            String channelUid = cursor.getString(cursor.getColumnIndex("channel_uid"));
                            cachedAccount.setChannelUid(channelUid);

                            String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
                            cachedAccount.setEglsToken(eglsToken);

                            String channelToken = cursor.getString(cursor.getColumnIndex("channel_token"));
                            cachedAccount.setChannelToken(channelToken);

                            String playerName = cursor.getString(cursor.getColumnIndex("extra_3"));
                            cachedAccount.setNickName(playerName);

                            String userId = cursor.getString(cursor.getColumnIndex("extra_4"));
                            cachedAccount.setUserId(userId);
                        }

                        if (cursor != null)
                            cursor.close();
                    }
                    dbManager.close();

                    // sdkActive follows EglsBase's own publishment check, not the isKrPublishment
                    // argument.
                    if (EglsBase.isKRPublishment()) {
                        EglsPlatformHelper.this.setSdkActive(true);
                    }

                    // One receiver handles native results, the two loaded-text broadcasts and
                    // connectivity changes.
                    receiver = new PlatformReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.norlavex.support.RECEIVER");
                    filter.addAction("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                    filter.addAction("com.norlavex.support.RECEIVER_LOADED_POLICY");
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    // Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU); older versions
                    // use the two-argument overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        EglsBase.gameActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        EglsBase.gameActivity.registerReceiver(receiver, filter);
                    }

                    EglsTester.printDebug("EglsPlatformHelper -> continueInit():eglsAppId = " + Settings.eglsAppId);
                    EglsTester.printDebug("EglsPlatformHelper -> continueInit():eglsPublishmentArea = " + Settings.eglsPublishmentArea);
                    EglsTester.printDebug("EglsPlatformHelper -> continueInit():eglsPlatformServer = " + Settings.eglsPlatformServer);
                    EglsTester.printDebug("EglsPlatformHelper -> continueInit():eglsPayChannel = " + Settings.eglsPayChannel);
                    EglsTester.printDebug("EglsPlatformHelper -> continueInit():devicePhysicalWidth = " + Settings.devicePhysicalWidth);
                    EglsTester.printDebug("EglsPlatformHelper -> continueInit():devicePhysicalHeight = " + Settings.devicePhysicalHeight);


                    // The web view replaces the game activity's content, and loadUrl only works
                    // after this has run.
                    if (isKrPublishment) {
                        attachWebView();
                    }

                } else if (result == 2) {
                    // exitGame finishes the game activity when one exists.
                    exitGame();
                }
            }
        });
    }

    // account type codes: 0 guest, 1 egls, 2 google, 3 facebook, 4 wechat, 5 qq, 6 crunchyroll
    public void handleLogin(final Activity ac, final boolean silent, final boolean isBind, OrderInfo info) {

        // Starts a sign-in or, with isBind, a channel bind for info. currentActivity must be set,
        // because progress is shown on it at once. Each provider's success stores its token, uid
        // and name in account, clears the user account and sends either requestChannelBind or
        // requestChannelAuth. The server result then arrives in handleResultFromPlatform.
        EglsTester.printDebug("EglsPlatformHelper -> handleLogin(" + silent + "," + isBind + "):accountType = " + info.getAccountType());

        if (isSignInActivity()) {
            // Only the sign-in screen marks a login as in progress, and this class sets the flag
            // only here.
            setLoginInProgress(true);
        }

        account = info;

        currentActivity.showProgress();

        String accountType = this.account.getAccountType();

        // With no passport host the profile has not loaded. The type is mapped to its login
        // request and reported as failed with state 2, which also retries the profile. An unknown
        // type keeps Action.Request.NONE.
        if (FormatUtil.isEmpty(Settings.passportHost)) {
            int requestAction = Action.Request.NONE.ordinal();
            if (accountType.equals("0")) {
                requestAction = Action.Request.LOGIN_QUICK.ordinal();
            } else if (accountType.equals("1")) {
                requestAction = Action.Request.LOGIN.ordinal();
            } else if (accountType.equals("2")) {
                requestAction = Action.Request.LOGIN_THIRD_GOOGLE.ordinal();
            } else if (accountType.equals("3")) {
                requestAction = Action.Request.LOGIN_THIRD_FACEBOOK.ordinal();
            } else if (accountType.equals("4")) {
                requestAction = Action.Request.LOGIN_THIRD_WE_CHAT.ordinal();
            } else if (accountType.equals("5")) {
                requestAction = Action.Request.LOGIN_THIRD_QQ.ordinal();
            } else if (accountType.equals("6")) {
                requestAction = Action.Request.LOGIN_THIRD_CR.ordinal();
            }

            handleLoginFailed(2, requestAction, Action.Response.FAIL.ordinal(), "", accountType);
            return;
        }

        if (accountType.equals("0")) {

            this.account.setNickName(ac.getString(R.string.egls_agp_text_guest));
            // Guest login uses the device serial number joined to the device unique number as the
            // device id.
            requestGuestLogin(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
        } else if (accountType.equals("1")) {

            // Egls account login needs a stored password. Without one, a tip is shown and the
            // sign-in screen moves to the egls page with the password-changed flag set.
            if (this.account.getUserPassword() == null
                    || this.account.getUserPassword().length() == 0) {

                currentActivity.hideProgress();

                Toast.makeText(ac, ac.getString(R.string.egls_agp_sys_tip_9), Toast.LENGTH_SHORT).show();

                if (isSignInActivity()) {
                    ((EglsSignInActivity) currentActivity).setPasswordChanged(true);
                    ((EglsSignInActivity) currentActivity).setPage(Action.Page.SIGN_IN_EGLS.ordinal());
                }
            } else {

                if (isSignInActivity()) {

                    ((EglsSignInActivity) currentActivity).setPasswordChanged(false);
                }

                // The stored account and password are kept encoded; AppUtil.deCode turns them back
                // before sending, and the decoded account also becomes the nickname.
                this.account.setNickName(AppUtil.deCode(this.account.getUserAccount()));

                requestAccountLogin(AppUtil.deCode(this.account.getUserAccount()), AppUtil.deCode(this.account.getUserPassword()));
            }
        } else if (accountType.equals("2")) {

            GoogleSignInHelper.getInstance().requestLogin(ac, silent, new GoogleSignInHelper.GoogleSignInCallback() {

                @Override
                public void onSuccess(String token, String userId, String userName) {
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():uid = " + userId);
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():data = ******");

                    account.setChannelToken(token);
                    account.setChannelUid(userId);
                    account.setNickName(userName);

                    account.setUserAccount("", false);

                    // The argument orders differ: requestChannelBind takes token then uid, while
                    // requestChannelAuth takes uid, token and a user id, empty for Google.
                    if (isBind) {
                        requestChannelBind(Action.Request.BIND_THIRD_GOOGLE.ordinal() + "", token, userId);
                    } else {
                        requestChannelAuth(Action.Request.LOGIN_THIRD_GOOGLE.ordinal() + "", userId, token, "");
                    }
                }

                @Override
                public void onError() {
                    EglsTester.printDebug("GoogleSignInCallback -> onError()");

                    // Errors and cancels hide progress and may close the screen. For a login, but
                    // not a bind, the handler gets code 1 with a Google JSON report.
                    currentActivity.hideProgress();

                    finishAuthActivity();

                    if (!isBind) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            sdkResultJson = new JSONObject();
                            try {
                                sdkResultJson.put("type", "Google");
                                sdkResultJson.put("message", "Error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EglsBase.getSDKActionHandler().onHandleLogin(1, null, null, "2", null, sdkResultJson.toString());
                        }
                    }
                }

                @Override
                public void onCancel() {
                    EglsTester.printDebug("GoogleSignInCallback -> onCancel()");

                    currentActivity.hideProgress();

                    finishAuthActivity();

                    if (!isBind) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            sdkResultJson = new JSONObject();
                            try {
                                sdkResultJson.put("type", "Google");
                                sdkResultJson.put("message", "Close UI");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EglsBase.getSDKActionHandler().onHandleLogin(1, null, null, "2", null, sdkResultJson.toString());
                        }
                    }
                }
            });
        } else if (accountType.equals("3")) {

            // Same flow as Google; Facebook errors and cancels both report code 1.
            FacebookHelper.getInstance().requestLogin(ac, silent, new FacebookHelper.FacebookSignInCallback() {

                @Override
                public void onSuccess(String accessToken, String userId, String userName) {
                    EglsTester.printDebug("FacebookSignInCallback -> onSuccess():uid = " + userId);
                    EglsTester.printDebug("FacebookSignInCallback -> onSuccess():token = ******");

                    account.setChannelToken(accessToken);
                    account.setChannelUid(userId);
                    account.setNickName(userName);

                    account.setUserAccount("", false);

                    if (isBind) {
                        requestChannelBind(Action.Request.BIND_THIRD_FACEBOOK.ordinal() + "", accessToken, userId);
                    } else {
                        requestChannelAuth(Action.Request.LOGIN_THIRD_FACEBOOK.ordinal() + "", userId, accessToken, "");
                    }
                }

                @Override
                public void onError() {
                    EglsTester.printDebug("FacebookSignInCallback -> onError()");

                    currentActivity.hideProgress();

                    finishAuthActivity();

                    if (!isBind) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            sdkResultJson = new JSONObject();
                            try {
                                sdkResultJson.put("type", "Facebook");
                                sdkResultJson.put("message", "Error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EglsBase.getSDKActionHandler().onHandleLogin(1, null, null, "3", null, sdkResultJson.toString());
                        }
                    }
                }

                @Override
                public void onCancel() {
                    EglsTester.printDebug("FacebookSignInCallback -> onCancel()");

                    currentActivity.hideProgress();

                    finishAuthActivity();

                    if (!isBind) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            sdkResultJson = new JSONObject();
                            try {
                                sdkResultJson.put("type", "Facebook");
                                sdkResultJson.put("message", "Close UI");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EglsBase.getSDKActionHandler().onHandleLogin(1, null, null, "3", null, sdkResultJson.toString());
                        }
                    }
                }
            });
        } else if (accountType.equals("4")) {

            // WeChat returns only an auth code, used as the channel token with an empty uid; the
            // nickname comes later from the server result.
            WeChatSocialHelper.getInstance().requestLogin(ac, new WeChatSocialHelper.WeChatSignInCallback() {

                @Override
                public void onSuccess(String code) {
                    EglsTester.printDebug("WeChatSignInCallback -> onSuccess():data = ******");

                    account.setChannelToken(code);
                    account.setChannelUid("");

                    account.setUserAccount("", false);

                    if (isBind) {
                        requestChannelBind(Action.Request.BIND_THIRD_WE_CHAT.ordinal() + "", code, "");
                    } else {
                        requestChannelAuth(Action.Request.LOGIN_THIRD_WE_CHAT.ordinal() + "", "", code, "");
                    }
                }

                // WeChat errors report code 2 with the WeChat error code in the JSON; cancels
                // report code 1.
                @Override
                public void onError(int errCode, String errMessage) {
                    EglsTester.printDebug("WeChatSignInCallback -> onError():errCode = " + errCode);
                    EglsTester.printDebug("WeChatSignInCallback -> onError():message = " + errMessage);

                    currentActivity.hideProgress();

                    finishAuthActivity();

                    if (!isBind) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            sdkResultJson = new JSONObject();
                            try {
                                sdkResultJson.put("type", "WeChat");
                                sdkResultJson.put("message", errMessage);
                                sdkResultJson.put("errCode", errCode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EglsBase.getSDKActionHandler().onHandleLogin(2, null, null, "4", null, sdkResultJson.toString());
                        }
                    }
                }

                @Override
                public void onCancel() {
                    EglsTester.printDebug("WeChatSignInCallback -> onCancel()");

                    currentActivity.hideProgress();

                    finishAuthActivity();

                    if (!isBind) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            sdkResultJson = new JSONObject();
                            try {
                                sdkResultJson.put("type", "WeChat");
                                sdkResultJson.put("message", "Close UI");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EglsBase.getSDKActionHandler().onHandleLogin(1, null, null, "4", null, sdkResultJson.toString());
                        }
                    }
                }
            });
        } else if (accountType.equals("5")) {

            // QQ openId becomes the channel uid. Errors report code 2 and cancels code 1.
            TencentHelper.getInstance().requestLogin(ac, silent, new TencentHelper.TencentSignInCallback() {

                @Override
                public void onSuccess(String openId, String token, String nickname) {
                    EglsTester.printDebug("TencentSignInCallback -> onSuccess():openId = " + openId);
                    EglsTester.printDebug("TencentSignInCallback -> onSuccess():token = ******");

                    account.setChannelToken(token);
                    account.setChannelUid(openId);
                    account.setNickName(nickname);

                    account.setUserAccount("", false);

                    if (isBind) {
                        requestChannelBind(Action.Request.BIND_THIRD_QQ.ordinal() + "", token, openId);
                    } else {
                        requestChannelAuth(Action.Request.LOGIN_THIRD_QQ.ordinal() + "", openId, token, "");
                    }
                }

                @Override
                public void onError() {
                    EglsTester.printDebug("TencentSignInCallback -> onError()");

                    currentActivity.hideProgress();

                    finishAuthActivity();

                    if (!isBind) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            sdkResultJson = new JSONObject();
                            try {
                                sdkResultJson.put("type", "QQ");
                                sdkResultJson.put("message", "Error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EglsBase.getSDKActionHandler().onHandleLogin(2, null, null, "5", null, sdkResultJson.toString());
                        }
                    }
                }

                @Override
                public void onCancel() {
                    EglsTester.printDebug("TencentSignInCallback -> onCancel()");

                    currentActivity.hideProgress();

                    finishAuthActivity();

                    if (!isBind) {
                        if (EglsBase.isHaveSDKActionHandler()) {
                            sdkResultJson = new JSONObject();
                            try {
                                sdkResultJson.put("type", "QQ");
                                sdkResultJson.put("message", "Close UI");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EglsBase.getSDKActionHandler().onHandleLogin(1, null, null, "5", null, sdkResultJson.toString());
                        }
                    }
                }
            });
        } else if (accountType.equals("6")) {

            // Crunchyroll reuses the stored channel uid, token and user id directly unless the
            // call is silent or a bind, or any of the three is empty. In those cases a fresh
            // sign-in against the passport host runs first.
            if (silent
                    || isBind
                    || FormatUtil.isEmpty(account.getChannelUid())
                    || FormatUtil.isEmpty(account.getChannelToken())
                    || FormatUtil.isEmpty(account.getUserId())
                    ) {
                String passportHost = EglsPlatformNativeHelper.getPassportHost();
                CrunchyRollHelper.getInstance().requestLogin(ac, silent, passportHost, new CrunchyRollHelper.CRSignInCallback() {

                    @Override
                    public void onSuccess(String oauthToken, String userId, String sign) {
                        EglsTester.printDebug("CRSignInCallback -> onSuccess()");

                        account.setChannelToken(oauthToken);
                        account.setChannelUid(userId);
                        account.setNickName("Crunchyroll Player");

                        account.setUserAccount("", false);

                        // The sign value is kept as the user id and sent as the fourth auth
                        // argument; it is also one of the values the reuse check above tests.
                        account.setUserId(sign);

                        if (isBind) {
                            requestChannelBind(Action.Request.BIND_THIRD_CR.ordinal() + "", oauthToken, userId);
                        } else {
                            requestChannelAuth(Action.Request.LOGIN_THIRD_CR.ordinal() + "", userId, oauthToken, sign);
                        }
                    }

                    // Crunchyroll errors and cancels both report code 2.
                    @Override
                    public void onError() {
                        EglsTester.printDebug("CRSignInCallback -> onError()");

                        currentActivity.hideProgress();

                        finishAuthActivity();

                        if (!isBind) {
                            if (EglsBase.isHaveSDKActionHandler()) {
                                sdkResultJson = new JSONObject();
                                try {
                                    sdkResultJson.put("type", "CR");
                                    sdkResultJson.put("message", "Error");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                EglsBase.getSDKActionHandler().onHandleLogin(2, null, null, "6", null, sdkResultJson.toString());
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        EglsTester.printDebug("CRSignInCallback -> onCancel()");

                        currentActivity.hideProgress();

                        finishAuthActivity();

                        if (!isBind) {
                            if (EglsBase.isHaveSDKActionHandler()) {
                                sdkResultJson = new JSONObject();
                                try {
                                    sdkResultJson.put("type", "CR");
                                    sdkResultJson.put("message", "Close UI");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                EglsBase.getSDKActionHandler().onHandleLogin(2, null, null, "6", null, sdkResultJson.toString());
                            }
                        }
                    }
                });
            } else {
                // Reuse path: no provider UI, so silent is false and no bind is asked for.
                requestChannelAuth(Action.Request.LOGIN_THIRD_CR.ordinal() + "", account.getChannelUid(), account.getChannelToken(), account.getUserId());
            }
        }
    }

    public void initApplication(Application application) {
        EglsBase.initApplication(application);
    }

    /**
     * Copies role details into the cached account and pushes the server id, role id, level and VIP
     * level to the native side as strings. For example, roleLevel 12 is sent as "12". Missing keys
     * default to "0", "" or 0, and nothing happens before an account is cached.
     */
    public void updateRoleInfo(Bundle roleInfo) {
        if (cachedAccount != null) {
            cachedAccount.setServerId(roleInfo.getString("serverId", "0"));
            EglsPlatformNativeHelper.setSubgame(cachedAccount.getServerId());

            cachedAccount.setServerName(roleInfo.getString("serverName", ""));

            cachedAccount.setRoleId(roleInfo.getString("roleId", "0"));
            EglsPlatformNativeHelper.setRoleId(cachedAccount.getRoleId());

            cachedAccount.setRoleName(roleInfo.getString("roleName", ""));

            cachedAccount.setRoleLevel(roleInfo.getInt("roleLevel", 0));
            EglsPlatformNativeHelper.setLevel(cachedAccount.getRoleLevel() + "");

            cachedAccount.setRoleBalance(roleInfo.getInt("roleBalance", 0));

            cachedAccount.setVipLevel(roleInfo.getInt("vipLevel", 0));
            EglsPlatformNativeHelper.setVipLevel(cachedAccount.getVipLevel() + "");
        }
    }

    /**
     * Egls accounts (type "1") also have their egls account saved to shared preferences under
     * egls_agp_account. Passing null clears the cache without touching preferences.
     */
    public void setCachedAccount(OrderInfo account) {
        if (account != null && account.getAccountType().equals("1")) {
            FileUtil.setSPString(EglsBase.gameActivity, "egls_agp_account", account.getEglsAccount());
        }
        this.cachedAccount = account;
    }

    /**
     * Makes the activity current and pushes it, then runs initData, initViews and changeUI(null)
     * in that order, so views are built after the data.
     */
    public void onActivityCreate(EglsBaseActivity activity) {
        if (activity != null) {
            this.currentActivity = activity;

            activityStack.push(activity);

            EglsTester.printDebug("EglsPlatformHelper -> onCreate():" + activityStack.peek().getClass().getSimpleName());

            activity.initData();
            activity.initViews();
            activity.changeUI(null);
        }
    }

    /**
     * Passes the request and result codes to EglsBase only when a sign-in or channel-bind screen
     * is current; results for other screens stop here.
     */
    public void onActivityResult(EglsBaseActivity activity, int requestCode, int responseCode, Intent data) {
        this.currentActivity = activity;

        if (isSignInActivity() || isChannelBindActivity()) {
            EglsTester.printDebug("EglsPlatformHelper -> onActivityResult():" + activityStack.peek().getClass().getSimpleName());

            EglsBase.onActivityResult(requestCode, responseCode, data);
        }
    }

    public void onRequestPermissionsResult(EglsBaseActivity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void setSignInCallback(OnSimpleActionCallback signInCallback) {
        this.signInCallback = signInCallback;
    }

    /**
     * Empty URLs are ignored; any other URL needs the web view created by attachWebView.
     */
    public void loadUrl(String url) {
        if (FormatUtil.isEmpty(url)) {
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Stamps the request time and sends the rebind; the outcome arrives through the receiver like
     * every other request.
     */
    public void requestMobileRebind(String mobile,String mobileRebindCaptcha) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsMobileRebind(mobile, mobileRebindCaptcha);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsMobileRebind(" + mobile + "," + mobileRebindCaptcha + ")");
    }

    /**
     * The watcher line replaces the password with asterisks.
     */
    public void requestMobileRegister(String mobile, String password, String mobileRegisterCaptcha) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsMobileRegister(mobile, password, mobileRegisterCaptcha);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsMobileRegister(" + mobile + ",******," + mobileRegisterCaptcha + ")");
    }

    /**
     * Sends both the SMS captcha and the graphic captcha; the password is masked in the watcher
     * line.
     */
    public void requestMobileBind(String mobile, String password, String mobileBindCaptcha, String mobileBindGraphicCaptcha) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsMobileBind(mobile, password, mobileBindCaptcha, mobileBindGraphicCaptcha);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsMobileBind(" + mobile + ",******," + mobileBindCaptcha + "," + mobileBindGraphicCaptcha + ")");
    }

    /**
     * From startPaymentByType, the currency is TWD and the IP is the device IPv4.
     */
    public void gashPay(String productId, String amount, String cpOrderInfo, String currency, String ip) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.gashPay(productId, amount, cpOrderInfo, currency, ip);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> gashPay(" + productId + "," + amount + "," + cpOrderInfo + "," + currency + "," + ip + ")");
    }

    /**
     * The card type is one of the codes chosen in startPayment; the card password is masked in the
     * watcher line.
     */
    public void cardPay(String productId, String amount, String cpOrderInfo, String cardType, String cardNumber, String cardPassword) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.cardPay(productId, amount, cpOrderInfo, cardType, cardNumber, cardPassword);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> cardPay(" + productId + "," + amount + "," + cpOrderInfo + "," + cardType + "," + cardNumber + ",******)");
    }

    public void setLoginInProgress(boolean loginInProgress) {
        this.loginInProgress = loginInProgress;
    }

    /**
     * Makes the activity current and moves it to the top of the stack. Stack.search counts from
     * the top starting at 1, so size minus that is the index from the bottom. With [A, B, C] and C
     * on top, search(A) is 3 and the index is 3 - 3 = 0. It also counts one more started activity.
     */
    public void onStart(EglsBaseActivity activity) {
        if (activity != null) {
            this.currentActivity = activity;

            if (activityStack.contains(activity)) {
                if (!activity.equals(activityStack.peek())) {
                    int index = activityStack.size() - activityStack.search(activity);
                    activityStack.remove(index);
                    activityStack.push(activity);
                }
            } else {
                activityStack.push(activity);
            }

            EglsTester.printDebug("EglsPlatformHelper -> onStart():" + activityStack.peek().getClass().getSimpleName());

            activityCount++;
        }
    }

    public void setBindCallback(OnSimpleActionCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    public void setPermissionContent(String permissionContent) {
        Settings.permissionContent = permissionContent;
    }

    public void requestMailRebind(String mail, String mailRebindCaptcha) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsMailRebind(mail, mailRebindCaptcha);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsMailRebind(" + mail + "," + mailRebindCaptcha + ")");
    }

    public void requestMailRegister(String mail, String password, String mailRegisterCaptcha) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsMailRegister(mail, password, mailRegisterCaptcha);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsMailRegister(" + mail + ",******," + mailRegisterCaptcha + ")");
    }

    public void requestMailBind(String mail, String password, String mailBindCaptcha, String mailBindGraphicCaptcha) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsMailBind(mail, password, mailBindCaptcha, mailBindGraphicCaptcha);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsMailBind(" + mail + ",******," + mailBindCaptcha + "," + mailBindGraphicCaptcha + ")");
    }

    /**
     * paymentCode is "1" in MyCard mode and "2" for the MyCard web flag under Google pay.
     */
    public void myCardPay(String productId, String amount, String cpOrderInfo, String productName, String paymentCode, String singlePayFlag) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.myCardPay(productId, amount, cpOrderInfo, productName, paymentCode, "false");

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> mycardPay(" + productId + "," + amount + "," + cpOrderInfo + "," + productName + "," + paymentCode + "," + singlePayFlag + ")");
    }

    public void setSdkActive(boolean sdkActive) {
        this.sdkActive = sdkActive;
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    /**
     * initSdk calls this when base init returns 2.
     */
    public void exitGame() {
        EglsTester.printDebug("EglsPlatformHelper -> exitGame()");

        if (null != EglsBase.gameActivity) {
            EglsBase.gameActivity.finish();
        }
    }

    /**
     * Same reordering as onStart, but without the started counter.
     */
    public void onResume(EglsBaseActivity activity) {
        if (activity != null) {
            this.currentActivity = activity;

            if (activityStack.contains(activity)) {
                if (!activity.equals(activityStack.peek())) {
                    int index = activityStack.size() - activityStack.search(activity);
                    activityStack.remove(index);
                    activityStack.push(activity);
                }
            } else {
                activityStack.push(activity);
            }

            EglsTester.printDebug("EglsPlatformHelper -> onResume():" + activityStack.peek().getClass().getSimpleName());
        }
    }

    public void setRegisterCallback(OnSimpleActionCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    public void setFlavorBasePackage(String flavorPackage) {
        ResUtil.setFlavorsBasePackage(flavorPackage);
    }

    /**
     * setADFrom runs before the login call so the native side has Settings.adFrom for it; the
     * guest and channel auth requests do the same.
     */
    public void requestAccountLogin(String user, String password) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.setADFrom(Settings.adFrom);

        EglsPlatformNativeHelper.requestEglsAccountLogin(user, password);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsAccountLogin(" + user + ",******)");
    }

    /**
     * requestAction is a bind request ordinal as text, for example that of BIND_THIRD_GOOGLE;
     * handleResultFromPlatform matches bind results by this ordinal.
     */
    public void requestChannelBind(String requestAction, String channelToken, String channelUid) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestChannelBind(requestAction, channelToken, channelUid);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestChannelBind(" + requestAction + ",******," + channelUid + ")");
    }

    /**
     * The user id is only non-empty for Crunchyroll, where it holds the sign value; the token is
     * masked in the watcher line.
     */
    public void requestChannelAuth(String requestAction, String channelUid, String token, String userId) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.setADFrom(Settings.adFrom);

        EglsPlatformNativeHelper.requestChannelAuth(requestAction, channelUid, token, userId);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestChannelAuth(" + requestAction + "," + channelUid + ",******," + userId + ")");
    }

    public void setRequiresRebind(boolean requiresRebind) {
        this.requiresRebind = requiresRebind;
    }

    /**
     * Builds the web view on the game activity and makes it the activity's whole content view.
     */
    public void attachWebView() {
        webView = new EglsWebView(EglsBase.gameActivity);
        EglsBase.gameActivity.setContentView(webView);
    }

    /**
     * Finds the activity with the same index math as onStart for the debug line, and turns off the
     * transition animation with overridePendingTransition(0, 0).
     */
    public void onPause(EglsBaseActivity activity) {
        if (activity != null) {
            int index = activityStack.size() - activityStack.search(activity);
            EglsTester.printDebug("EglsPlatformHelper -> onPause():" + activityStack.elementAt(index).getClass().getSimpleName());

            activity.overridePendingTransition(0, 0);
        }
    }

    public void setLogoutCallback(OnSimpleActionCallback playerLogoutCallback) {
        this.logoutCallback = playerLogoutCallback;
    }

    public void requestPasswordReset(String user, String mobileForgetCaptcha) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsPasswordReset(user, mobileForgetCaptcha);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsPasswordReset(" + user + "," + mobileForgetCaptcha + ")");
    }

    public void requestCaptchaSend(String identity, String purpose, String params) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsCaptchaSend(identity, purpose, params);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsCaptchaSend(" + identity + "," + purpose + "," + params + ")");
    }

    public void setKrPublishment(boolean active) {
        this.krPublishment = active;
    }

    /**
     * Returns true when checkVersion's major.minor is at or below 4.7. For example, "4.6" and
     * "3.9" give true, and "4.8" and "5.0" give false. Only the first two dot-separated parts are
     * read, so "4.7.70" counts as 4.7; fewer than two parts, or non-numeric ones, throw.
     */
    public boolean isOverVersion(String checkVersion) {

        boolean overVersion = false;
        String[] versions = checkVersion.split("[.]");
        int bigVersion = Integer.parseInt(versions[0]);
        int smallVersion = Integer.parseInt(versions[1]);
        int currentBigVersion = 4;
        int currentSmallVersion = 7;
        if (bigVersion < currentBigVersion || (bigVersion == currentBigVersion && smallVersion <= currentSmallVersion)) {
            overVersion = true;
        }
        EglsTester.printDebug("EglsPlatformHelper -> isOverVersion(" + checkVersion + "):result = " + overVersion);

        return overVersion;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Lowers the started count and logs; the stack is left as it is.
     */
    public void onStop(EglsBaseActivity activity) {
        if (activity != null) {
            activityCount--;
            int index = activityStack.size() - activityStack.search(activity);
            EglsTester.printDebug("EglsPlatformHelper -> onStop():" + activityStack.elementAt(index).getClass().getSimpleName());
        }
    }

    public void requestMobileVerifyForRegister(String mobile) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsMobileVerifyForRegister(mobile);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsMobileVerifyForRegister(" + mobile + ")");
    }

    public void requestPasswordModify(String oldPassword, String newPassword) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsPasswordModify(oldPassword, newPassword);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsPasswordModify(******,******)");
    }

    public void aliPay(String productId, String amount, String cpOrderInfo) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.aliPay(productId, amount, cpOrderInfo);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> aliPay(" + productId + "," + amount + "," + cpOrderInfo + ")");
    }

    public void setAutoLoginAllowed(boolean autoLoginAllowed) {
        this.autoLoginAllowed = autoLoginAllowed;
    }

    /**
     * Removes the activity at the index computed from Stack.search, the same math as onStart.
     */
    public void onDestroy(EglsBaseActivity activity) {
        if (activity != null) {
            int index = activityStack.size() - activityStack.search(activity);
            EglsTester.printDebug("EglsPlatformHelper -> onDestroy():" + activityStack.elementAt(index).getClass().getSimpleName());
            activityStack.remove(index);
        }
    }

    public void requestMobileVerifyForBind(String mobile) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsMobileVerifyForBind(mobile);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsMobileVerifyForBind(" + mobile + ")");
    }

    public void requestIdentityCardVerify(String name, String idNumber) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsIdentityCardVerify(name, idNumber);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsIdentityCardVerify(" + name + "," + idNumber + ")");
    }

    public void wxPay(String productId, String amount, String cpOrderInfo) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.wxPay(productId, amount, cpOrderInfo);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> wxPay(" + productId + "," + amount + "," + cpOrderInfo + ")");
    }

    public boolean isSdkActive() {
        return sdkActive;
    }

    public OrderInfo getCachedAccount() {
        return cachedAccount;
    }

    public void requestMailVerifyForRegister(String mail) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsMailVerifyForRegister(mail);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsMailVerifyForRegister(" + mail + ")");
    }

    public void googlePay(String productId, String amount, String cpOrderInfo) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.googlePay(productId, amount, cpOrderInfo);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> googlePay(" + productId + "," + amount + "," + cpOrderInfo + ")");
    }

    public OrderInfo getAccount() {
        return account;
    }

    public void requestMailVerifyForBind(String mail) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsMailVerifyForBind(mail);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsMailVerifyForBind(" + mail + ")");
    }

    public void oneStorePay(String productId, String amount, String cpOrderInfo) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.oneStorePay(productId, amount, cpOrderInfo);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> oneStorePay(" + productId + "," + amount + "," + cpOrderInfo + ")");
    }
    
    public List<String> getNecPermList() {
        return EglsBase.necPermList;
    }

    /**
     * The device id comes from handleLogin as serial number plus unique number.
     */
    public void requestGuestLogin(String deviceId) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.setADFrom(Settings.adFrom);

        EglsPlatformNativeHelper.requestEglsGuestLogin(deviceId);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsGuestLogin(" + deviceId + ")");
    }

    public void ecPay(String productId, String amount, String cpOrderInfo) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.ecPay(productId, amount, cpOrderInfo);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> ecPay(" + productId + "," + amount + "," + cpOrderInfo + ")");
    }

    /**
     * Unregisters the receiver that initSdk registered. A second call skips the unregister because
     * the field is cleared.
     */
    public void release() {
        EglsTester.printDebug("EglsPlatformHelper -> release()");

        if (receiver != null) {
            EglsBase.gameActivity.unregisterReceiver(receiver);
            receiver = null;
        }

        receiverRegistered = false;
    }

    public void requestCaptchaValidate(String captcha) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsCaptchaValidate(captcha);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsCaptchaValidate(" + captcha + ")");
    }

    public void ebPay(String productId, String amount, String cpOrderInfo) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.ebPay(productId, amount, cpOrderInfo);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> ebPay(" + productId + "," + amount + "," + cpOrderInfo + ")");
    }

    public OnSimpleActionCallback getSignInCallback() {
        return signInCallback;
    }

    /**
     * The result arrives as QUERY_ACCOUNT; on a sign-in screen it saves, caches and reports the
     * account. The token is masked in the watcher line.
     */
    public void requestAccountQuery(String token) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsAccountQuery(token);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsAccountQuery(******)");
    }

    public OnSimpleActionCallback getBindCallback() {
        return bindCallback;
    }

    /**
     * handleResultFromPlatform drops the SDK_ACTIVITY result of this request.
     */
    public void requestSdkActivity(String type) {
        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsSdkActivity(type);

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsSdkActivity(" + type + ")");
    }

    public OnSimpleActionCallback getRegisterCallback() {
        return registerCallback;
    }

    public OnSimpleActionCallback getLogoutCallback() {
        return logoutCallback;
    }

    public boolean isKrPublishment() {
        return krPublishment;
    }

    public EglsBaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Returns the bottom of the stack, the oldest tracked activity still present, or null when the
     * stack is empty.
     */
    public EglsBaseActivity getRootActivity() {
        if (activityStack != null && !activityStack.empty()) {
            return activityStack.firstElement();
        }
        return null;
    }

    /**
     * Returns at once while a profile request is out. The flag is set before the native call, so a
     * result that arrives during the call still sees it set.
     */
    public void requestSdkProfile() {
        if (profileRequested) {
            return;
        }

        profileRequested = true;

        requestTimestamp = System.currentTimeMillis();

        EglsPlatformNativeHelper.requestEglsSdkProfile(Settings.eglsPlatformServer + "");

        EglsWatcher.getInstance().appendText("EglsPlatformHelper -> requestEglsSdkProfile(" + Settings.eglsPlatformServer + ")");
    }

    /**
     * Opens the channel-bind screen only outside auto-finish mode and only for a guest cached
     * account; getCachedAccount must be non-null.
     */
    public void startChannelBindIfNeeded() {
        if (PayChannelConfig.isAutoFinishMode()) {
            return;
        }

        if (!getInstance().getCachedAccount().isGuest()) {
            return;
        }

        Intent intent = new Intent(EglsBase.gameActivity, EglsChannelBindActivity.class);
        EglsBase.gameActivity.startActivity(intent);
    }

    public boolean isAutoLoginAllowed() {
        return autoLoginAllowed;
    }

    /**
     * Receiver registered in initSdk; with no handler given, onReceive runs on the main thread, so
     * the result handling it calls can touch UI directly.
     */
    private class PlatformReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("com.norlavex.support.RECEIVER")) {

                    // The broadcast carries only the state. Request, response and message are read
                    // from the native helper, so they describe its latest result.
                    int state = intent.getIntExtra("state", 0);
                    int requestAction = EglsPlatformNativeHelper.getPassportRequestAction();
                    int responseAction = EglsPlatformNativeHelper.getPassportResponse();
                    String message = EglsPlatformNativeHelper.getPassportMessage();
                    handleResultFromPlatform(state, requestAction, responseAction, message);
                } else if (intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_AGREEMENT")) {
                    // Loaded texts refresh the rules screen only when it is current; otherwise the
                    // stored text waits in PayChannelConfig.
                    if (currentActivity instanceof EglsCheckRulesActivity) {

                        ((EglsCheckRulesActivity) currentActivity).refreshAgreement();
                    }
                } else if (intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_POLICY")) {
                    if (currentActivity instanceof EglsCheckRulesActivity) {
                        if (currentActivity instanceof EglsCheckRulesActivity) {

                            ((EglsCheckRulesActivity) currentActivity).refreshOperationPolicy();
                        }
                    }
                } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    // This action string equals ConnectivityManager.CONNECTIVITY_ACTION, the entry
                    // added to the filter in initSdk. All three flags are reset first. Wi-Fi then
                    // sets network and wifi, mobile sets network and mobile, and any other type or
                    // no active network leaves all three false.
                    connectivityManager = (ConnectivityManager) EglsBase.gameActivity.getSystemService(Activity.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    networkAvailable = false;
                    wifiAvailable = false;
                    mobileAvailable = false;
                    if (networkInfo == null) {
                        networkAvailable = false;
                        wifiAvailable = false;
                        mobileAvailable = false;
                    } else {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            networkAvailable = true;
                            wifiAvailable = true;
                            return;
                        } else if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                            return;
                        }
                        networkAvailable = true;
                        mobileAvailable = true;
                    }
                }
            }
        }
    }
}
