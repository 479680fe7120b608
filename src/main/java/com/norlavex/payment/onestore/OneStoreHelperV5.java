/*
 * Drives ONE store in-app billing through one shared helper. checkState validates configuration
 * and remembers the Activity. initPurchase binds the store's purchase service and probes billing
 * support on a worker thread. requestPurchase records the order in the local one_store table and
 * opens the store's payment screen. onActivityResult and checkUnFinishedPurchase pass purchase
 * JSON to consumePurchase, which rewrites the table row and hands it to sendOrderNotify; that
 * method POSTs to the backend notify URL, and the reply decides whether the table is cleared and
 * which purchase handler callback fires.
 */
package com.norlavex.payment.onestore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.db.EglsDBManager;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.onestore.extern.iap.IInAppPurchaseService;
import com.onestore.iap.api.AppInstaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 한국 원스토어(ONE Store)的辅助类.
 * SDK 5版本.
 */
public class OneStoreHelperV5 {

    /** 检查通过. */
    private static final int RESULT_INIT_ONESTORE_SUCCESS = 0;
    /** 缺少参数. */
    private static final int RESULT_INIT_ONESTORE_WITHOUT_PARAM = 1;
    /** 未启用OneStore支付. */
    private static final int RESULT_INIT_ONESTORE_WITHOUT_ABLE = 2;
    private static final int RESULT_INIT_ONESTORE_WITHOUT_APP = 3;
    /** 缺少通知地址. */
    private static final int RESULT_INIT_ONESTORE_WITHOUT_NOTIFY_URL = 4;

    /** 单例. */
    private static OneStoreHelperV5 instance = null;
    /** 当前Activity. */
    private Activity mActivity;
    /** OneStore服务连接. */
    private ServiceConnection mServiceConnection;
    /** 绑定服务用的Intent. */
    private Intent mIntent;
    /** OneStore支付服务接口. */
    private IInAppPurchaseService mIInAppPurchaseService;
    /** 当前API版本. */
    private int apiVersion = 5;
    /** 通知重发次数. */
    private int notifyResendTime = 0;
    /** 商品列表. */
    private ArrayList<String> productList;
    /** 是否通过检查. */
    private boolean checkState = false;
    /** 是否支持支付. */
    private boolean isBillingSupported = false;
    /** 是否已连接. */
    private boolean isConnected = false;
    /** 请求代码. */
    private int currentRequestCode = -1;
    /** EGLS订单号. */
    private String currentEglsOrderId = "";
    /** EGLS后台通知URL. */
    private String notifyUrl;
    /** 商品类型. */
    private String productType = "inapp";
    /** 查询购买记录的分页键. */
    private String continuationKey = "";

    /**
     * Private, so getInstance is the only way to get the helper, and all billing state lives in
     * that one object.
     */
    private OneStoreHelperV5() {

    }

    /**
     * Creates the shared instance on first use; synchronized so two threads calling at once cannot
     * create two helpers.
     */
    public static synchronized OneStoreHelperV5 getInstance() {
        if (null == instance) {
            instance = new OneStoreHelperV5();
        }
        return instance;
    }

    /**
     * 生命周期 onResume() 方法.
     */
    public void onResume() {
        // Binds again on resume while billing is not yet confirmed, for example after the user
        // went through the install or update prompt; isBillingSupported is only set to true by the
        // worker started from onServiceConnected.
        if (this.isReady() && !isBillingSupported) {
            if (mActivity != null) {
                initPurchase(mActivity);
            }
        }
    }

    /**
     * 生命周期 onDestory() 方法.
     */
    public void onDestory() {
        // Tears down only if checkState passed; both flags are reset first so a later onResume
        // binds again.
        if (this.isReady()) {
            isBillingSupported = false;
            isConnected = false;

            // 解绑服务
            if (mServiceConnection != null && mIInAppPurchaseService != null && mActivity != null) {
                LogUtil.debug("OneStoreHelperV5 -> onDestory():isConnected = " + this.isConnected);
                // Unbinds through the application context because initPurchase bound through that
                // same context, and only when a connection and an interface both exist.
                mActivity.getApplicationContext().unbindService(mServiceConnection);
                mServiceConnection = null;
                mIInAppPurchaseService = null;
            }
        }
    }

    /**
     * 调用 {@link Activity#startActivityForResult(Intent, int)}的返回数据.
     *
     * @param requestCode 请求代码.
     * @param resultCode 返回来的代码.
     * @param data 返回的数据.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the request code stored by requestPurchase are handled; results
        // for any other request code are ignored here.
        if (requestCode == currentRequestCode) {// 检查请求代码是否匹配
            LogUtil.debug("OneStoreHelperV5 -> onActivityResult():requestCode = " + requestCode);
            LogUtil.debug("OneStoreHelperV5 -> onActivityResult():resultCode = " + resultCode);
            // A non-OK activity result skips the response code and is treated as an error after
            // the pending order row is dropped (final else branch).
            if (resultCode == Activity.RESULT_OK) {
                // When the extra is absent the value is -1, which falls through to the generic
                // error branch below.
                int responseCode = data.getIntExtra("responseCode", -1);
                LogUtil.debug("OneStoreHelperV5 -> onActivityResult():responseCode = " + responseCode);
                if (responseCode == 0) {
                    String purchaseData = data.getStringExtra("purchaseData");// 购买数据
                    String signature = data.getStringExtra("purchaseSignature");// 签名
                    JSONObject jsonPurchase = null;// Json购买对象
                    try {
                        // If purchaseData is missing or not valid JSON, jsonPurchase stays null:
                        // the order row is dropped and onError fires instead of consuming.
                        jsonPurchase = new JSONObject(purchaseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // On a parsed purchase, consumption and backend notification take over
                    // reporting; otherwise the row for currentEglsOrderId is deleted so it is not
                    // resent later.
                    if (jsonPurchase != null) {
                        // 消耗购买
                        consumePurchase(jsonPurchase, signature);
                    } else {
                        // 打开数据库连接
                        EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                        // 根据订单号从表中删除
                        eglsDBManager.tableDelete("egls_order_id", currentEglsOrderId);
                        // 关闭数据库
                        eglsDBManager.closeDB();
                        // 判断是否有一个支付结果处理程序
                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onError();
                        }
                    }
                } else if (responseCode == 1) {
                    // 用户取消付款
                    EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                    // Cancel path: the pending row written by requestPurchase is removed so
                    // checkUnFinishedPurchaseInDB will not resend it.
                    eglsDBManager.tableDelete("egls_order_id", currentEglsOrderId);
                    eglsDBManager.closeDB();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onCancel();
                    }
                } else if (responseCode == 7) {
                    // Code 7 keeps the table row and starts a scan of the purchases the store
                    // still reports, which consumes and notifies any it finds, while the handler
                    // is told onCancel.
                    checkUnFinishedPurchase();// 检查一切未完成的采购
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onCancel();
                    }
                } else if (responseCode == 11) {
                    // Code 11 is handled like a cancel: the row is removed and onCancel fires.
                    EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                    eglsDBManager.tableDelete("egls_order_id", currentEglsOrderId);
                    eglsDBManager.closeDB();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onCancel();
                    }
                } else {
                    // Any other response code removes the row and reports onError.
                    EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                    eglsDBManager.tableDelete("egls_order_id", currentEglsOrderId);
                    eglsDBManager.closeDB();
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onError();
                    }
                }
            } else {
                EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                eglsDBManager.tableDelete("egls_order_id", currentEglsOrderId);
                eglsDBManager.closeDB();
                if (EglsBase.isHaveSDKPurchaseHandler()) {
                    EglsBase.getSDKPurchaseHandler().onError();
                }
            }
        }
    }

    /**
     * 检查是否准备好支付.
     *
     * @param activity 指定活动.
     */
    public void checkState(Activity activity) {
        // 检查是否启用OneStore支付
        if (!EglsBase.isOneStorePay()) {
            // Each failing check sets checkState to false and returns before mActivity is
            // assigned, so a failed check leaves any earlier Activity in place.
            checkState = false;
            LogUtil.debug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_ABLE);
            return;
        }

        // 检查当前 API 版本
        apiVersion = AppUtil.getAppMeta(activity).getInt("iap:api_version", 0);
        // apiVersion is read from the manifest meta-data key iap:api_version and replaces the
        // default 5; a missing key yields 0 and fails the check.
        if (apiVersion == 0) {// API版本未配置
            checkState = false;
            LogUtil.debug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_PARAM);
            return;
        }

        // 检查OneStore对应的应用程序 ID
        if (TextUtils.isEmpty(Settings.oneStoreAppId)) {
            checkState = false;
            LogUtil.debug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_PARAM);
            return;
        }

        // 检查EGLS平台服务器配置
        if (Settings.eglsPlatformServer < 0) {
            // A negative eglsPlatformServer is logged with the missing-notify-URL result code.
            checkState = false;
            LogUtil.debug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_NOTIFY_URL);
            return;
        }

        // The Activity is stored only once every check passes; later database access and manifest
        // meta-data reads use it.
        checkState = true;
        mActivity = activity;
        LogUtil.debug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_SUCCESS);
    }

    /**
     * 更新或安装OneStore.
     *
     * @param activity 指定活动.
     */
    public void updateOrInstall(final Activity activity) {
        // initPurchase can call this from the binder worker thread, so the installer call is
        // posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppInstaller.updateOrInstall(activity);
            }
        });
    }

    /**
     * 检查是否准备好支付.
     */
    public boolean isReady() {
        // Reflects only the last checkState outcome; it says nothing about whether the service is
        // bound or billing is supported.
        return checkState;
    }

    /**
     * 初始化支付服务.
     *
     * @param activity 指定活动.
     */
    public void initPurchase(final Activity activity) {
        // 服务连接
        mServiceConnection = new ServiceConnection() {
            // Runs on the main thread when binding succeeds; the binder is wrapped as the AIDL
            // interface, and the isBillingSupported remote call runs on a worker thread so it does
            // not block the UI.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                isConnected = true;
                // 获取服务接口
                mIInAppPurchaseService = IInAppPurchaseService.Stub.asInterface(service);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 检查是否支持支付
                            int responseCode = mIInAppPurchaseService.isBillingSupported(apiVersion, Settings.packageName);
                            LogUtil.debug("ServiceConnection -> onServiceConnected():responseCode = " + responseCode);
                            // Code 0 enables billing; code 11 opens the store install or update
                            // flow; any other code leaves billing off, so onResume will bind
                            // again. A RemoteException leaves the flag unchanged.
                            if (responseCode == 0) {
                                isBillingSupported = true;
                            } else if (responseCode == 11) {// 需要更新OneStore
                                updateOrInstall(activity);
                                isBillingSupported = false;
                            } else {
                                isBillingSupported = false;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            // Clearing the interface makes requestPurchase report onError and stops
            // checkUnFinishedPurchase's loop until a new connection arrives.
            @Override
            public void onServiceDisconnected(ComponentName name) {
                isConnected = false;
                mIInAppPurchaseService = null;
            }
        };

        // Explicit intent naming the store app's purchase service component and its action.
        mIntent = new Intent();
        mIntent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService"));
        mIntent.setAction("com.onestore.extern.iap.InAppPurchaseService.ACTION");

        // 绑定OneStore服务
        if (activity.getApplicationContext().getPackageManager().resolveService(mIntent, 0) != null) {
            // resolveService returned a match, so the service exists and binding goes ahead; when
            // nothing resolves, the else branch shows the install prompt and keeps no connection.
            LogUtil.debug("OneStoreHelperV5 -> initPurchase():bind service");
            // BIND_AUTO_CREATE starts the service if needed; the result arrives later in
            // onServiceConnected, so mIInAppPurchaseService is still null when this method
            // returns.
            activity.getApplicationContext().bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            LogUtil.debug("OneStoreHelperV5 -> initPurchase():no service");
            // 没有服务, 需要安装OneStore
            isConnected = false;
            // With the connection nulled, onDestory will not try to unbind a service that was
            // never bound.
            mServiceConnection = null;
            updateOrInstall(activity);
        }
    }

    /**
     * 请求购买.
     *
     * @param activity 指定活动.
     * @param eglsOrderId EGLS订单号.
     * @param productName 商品名称.
     * @param productId 商品 ID.
     * @param payload 未使用.
     * @param requestCode 请求代码.
     */
    public void requestPurchase(final Activity activity, final String eglsOrderId, final String productName, final String productId, String payload, final int requestCode) {
        // Callers get onError at once when checkState has not passed; the notify URL is rebuilt
        // from passportHost on every ready call.
        if (this.isReady()) {
            // 配置EGLS后台通知 url
            notifyUrl = "http://" + Settings.passportHost + "/paycenter/onestore/notify";
            // 数据库中有未完成的订单时, 先处理未完成的订单
            EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
            // A row still in the table means an earlier order was never confirmed by the backend,
            // so the new product is not requested at all and the recovery scan runs instead.
            Cursor cursor = eglsDBManager.tableSelectAll();
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();//关闭游标
                checkUnFinishedPurchase();// 检查一切未完成的采购
            } else {
                // getPurchaseIntent is a remote call, so it runs on its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIInAppPurchaseService != null) {
                            Bundle result = new Bundle();
                            try {
                                result = mIInAppPurchaseService.getPurchaseIntent(apiVersion, Settings.packageName, productId, productName, productType, eglsOrderId);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            LogUtil.debug("OneStoreHelperV5 -> requestPurchase():result = " + result);
                            int responseCode = result.getInt("responseCode");
                            LogUtil.debug("OneStoreHelperV5 -> requestPurchase():responseCode = " + responseCode);

                            if (responseCode == 0) {
                                // currentEglsOrderId is set before the payment screen opens, so
                                // onActivityResult deletes the right row on cancel or error.
                                currentEglsOrderId = eglsOrderId;

                                // A row with only egls_order_id filled is written before the
                                // screen opens; consumePurchase reads this id back, and
                                // checkUnFinishedPurchaseInDB resends any row left in the table.
                                EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("app_id", "");
                                contentValues.put("cp_order_id", "");
                                contentValues.put("egls_order_id", eglsOrderId);
                                contentValues.put("channel_order_id", "");
                                contentValues.put("purchase_cost", "");
                                contentValues.put("purchase_product", "");
                                contentValues.put("purchase_signature", "");
                                contentValues.put("purchase_token", "");
                                // The column key is spelled purhase_time in every write and read
                                // in this class, so any change must be made in all of them.
                                contentValues.put("purhase_time", "");
                                contentValues.put("purchase_data", "");
                                contentValues.put("extra_1", "");
                                contentValues.put("extra_2", "");
                                contentValues.put("extra_3", "");
                                contentValues.put("extra_4", "");
                                contentValues.put("extra_5", "");
                                eglsDBManager.tableReplace(null, contentValues);
                                eglsDBManager.closeDB();

                                // currentRequestCode is updated only on this success path;
                                // startActivityForResult is called from this worker thread.
                                Intent purchaseIntent = result.getParcelable("purchaseIntent");
                                currentRequestCode = requestCode;
                                // 启动付款界面
                                activity.startActivityForResult(purchaseIntent, requestCode);
                            } else if (responseCode == 11) {
                                // Code 11 here is reported as onCancel; other non-zero codes go to
                                // onError.
                                if (EglsBase.isHaveSDKPurchaseHandler()) {
                                    EglsBase.getSDKPurchaseHandler().onCancel();
                                }
                            } else {
                                if (EglsBase.isHaveSDKPurchaseHandler()) {
                                    EglsBase.getSDKPurchaseHandler().onError();
                                }
                            }
                        } else {
                            // With no bound service the request fails at once rather than waiting
                            // for a connection.
                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                EglsBase.getSDKPurchaseHandler().onError();
                            }
                        }
                    }
                }).start();
            }
            // Closes the manager opened for the pending-row check; the worker thread opens its own
            // manager.
            eglsDBManager.closeDB();
        } else {
            if (EglsBase.isHaveSDKPurchaseHandler()) {
                EglsBase.getSDKPurchaseHandler().onError();
            }
        }
    }

    /**
     * 消耗购买.
     *
     * @param jsonPurchase Json购买数据.
     * @param signature 签名.
     */
    public void consumePurchase(final JSONObject jsonPurchase, final String signature) {
        // When checkState has not passed, nothing happens: no consumption and no callback.
        if (this.isReady()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // optString returns an empty string for a missing key, so absent fields do not
                    // throw.
                    String orderId = jsonPurchase.optString("orderId");
                    LogUtil.debug("OneStoreHelperV5 -> consumePurchase():txid = " + orderId);
                    String purchaseTime = jsonPurchase.optString("purchaseTime");
                    LogUtil.debug("OneStoreHelperV5 -> consumePurchase():purchaseTime = " + purchaseTime);
                    String purchaseId = jsonPurchase.optString("purchaseId");
                    LogUtil.debug("OneStoreHelperV5 -> consumePurchase():purchaseId = " + purchaseId);
                    Bundle result = new Bundle();
                    try {
                        result = mIInAppPurchaseService.consumePurchase(apiVersion, Settings.packageName, purchaseId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    int responseCode = result.getInt("responseCode", -1);
                    // Codes 0 and 8 both go on to backend notification; any other code only logs,
                    // and the table row stays.
                    if (responseCode == 0 || responseCode == 8) {
                        EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                        String eglsOrderId = "";
                        Cursor cursor = eglsDBManager.tableSelectAll();
                        // The first row's egls_order_id is taken as this purchase's order; the
                        // table is expected to hold one pending order, which requestPurchase keeps
                        // by refusing to start while any row exists.
                        if (cursor != null && cursor.moveToFirst()) {
                            eglsOrderId = cursor.getString(cursor.getColumnIndex("egls_order_id"));
                        }
                        // 付款数据发送到EGLS后台订单验证
                        if (FormatUtil.isEmpty(eglsOrderId)) {
                            // With no row, the purchase cannot be tied to an order, so the handler
                            // gets onError.
                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                EglsBase.getSDKPurchaseHandler().onError();
                            }
                        } else {
                            // The row is rewritten with the store orderId as channel_order_id, the
                            // purchase time and the full JSON, so a later resend from the table
                            // carries the purchase data the backend receives.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("app_id", "");
                            contentValues.put("cp_order_id", "");
                            contentValues.put("egls_order_id", eglsOrderId);
                            contentValues.put("channel_order_id", orderId);
                            contentValues.put("purchase_cost", "");
                            contentValues.put("purchase_product", "");
                            contentValues.put("purchase_signature", "");
                            contentValues.put("purchase_token", "");
                            contentValues.put("purhase_time", purchaseTime);
                            contentValues.put("purchase_data", jsonPurchase.toString());
                            contentValues.put("extra_1", "");
                            contentValues.put("extra_2", "");
                            contentValues.put("extra_3", "");
                            contentValues.put("extra_4", "");
                            contentValues.put("extra_5", "");
                            eglsDBManager.tableReplace(null, contentValues);
                            // channel_order_id is passed as the delete key; sendOrderNotify only
                            // checks that it is non-null before clearing the table.
                            sendOrderNotify(contentValues, "channel_order_id", contentValues.getAsString("channel_order_id"));
                        }
                    } else {
                        // 其他返回值
                        LogUtil.debug("OneStoreHelperV5 -> consumePurchase():responseCode = " + responseCode);
                    }
                }
            }).start();
        }
    }

    /**
     * 检查是否有未完成的支付数据.
     */
    public void checkUnFinishedPurchase() {
        if (this.isReady()) {
            // notifyUrl is rebuilt here because this can run before requestPurchase ever has, for
            // example from code 7 in onActivityResult.
            LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase()");
            notifyUrl = "http://" + Settings.passportHost + "/paycenter/onestore/notify";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Pages through getPurchases with continuationKey; the loop exits when the
                    // service is gone, after the final page is handled, or on a non-zero response.
                    while (true) {
                        Bundle result = new Bundle();
                        try {
                            if (mIInAppPurchaseService != null) {
                                LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():apiVersion = " + apiVersion);
                                LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():packageName = " + Settings.packageName);
                                LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():productType = " + productType);
                                LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():continuationKey = " + continuationKey);
                                // 查询已购买的商品
                                result = mIInAppPurchaseService.getPurchases(apiVersion, Settings.packageName, productType, continuationKey);
                            } else {
                                // No bound service: stop without touching the database.
                                break;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        int responseCode = result.getInt("responseCode");
                        LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():responseCode = " + responseCode);
                        if (responseCode == 0) {
                            ArrayList<String> recordProductIdList = result.getStringArrayList("productIdList");// 持有商品清单
                            LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():recordProductIdList.size = " + recordProductIdList.size());
                            ArrayList<String> recordPurchaseDataList = result.getStringArrayList("purchaseDetailList");
                            LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():recordPurchaseDataList.size = " + recordPurchaseDataList.size());
                            ArrayList<String> recordPurchaseSignatureList = result.getStringArrayList("purchaseSignatureList");
                            LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchase():recordPurchaseSignatureList.size = " + recordPurchaseSignatureList.size());
                            // A non-empty key fetches the next page at once, so only the lists of
                            // the final page reach the processing below. The key stays in the
                            // field, so the next scan starts from what the final page returned.
                            continuationKey = result.getString("continuationKey");
                            if (!FormatUtil.isEmpty(continuationKey)) {
                                continue;
                            }
                            // 处理购买数据
                            if (recordPurchaseDataList != null && recordPurchaseDataList.size() > 0) {
                                // The data and signature lists are read in parallel by index; each
                                // parsed purchase triggers onStart and its own consumePurchase
                                // thread, and unparsable entries are skipped.
                                for (int i = 0; i < recordPurchaseDataList.size(); i++) {
                                    String purchaseData = recordPurchaseDataList.get(i);// 购买数据
                                    String signature = recordPurchaseSignatureList.get(i);// 签名
                                    JSONObject jsonPurchase = null;// Json购买对象
                                    try {
                                        jsonPurchase = new JSONObject(purchaseData);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (jsonPurchase != null) {
                                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                                            EglsBase.getSDKPurchaseHandler().onStart();
                                        }
                                        // 消耗购买
                                        consumePurchase(jsonPurchase, signature);
                                    }
                                }
                            } else {
                                // 没有未消耗的购买, 检查数据库
                                checkUnFinishedPurchaseInDB();
                            }
                            // When the store reports nothing to consume, the table rows are resent
                            // instead.
                            break;
                        } else {
                            // A non-zero response also falls back to resending the table rows.
                            checkUnFinishedPurchaseInDB();
                            break;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 获取当前绑定的服务.
     */
    public IInAppPurchaseService getIInAppPurchaseService() {
        // Returns null before onServiceConnected runs and after a disconnect or onDestory.
        return this.mIInAppPurchaseService;
    }

    /**
     * 重新发送数据库中未完成订单的通知.
     */
    private void checkUnFinishedPurchaseInDB() {
        LogUtil.debug("OneStoreHelperV5 -> checkUnFinishedPurchaseInDB()");
        // Rebuilt so resends work even when neither requestPurchase nor checkUnFinishedPurchase
        // set it first.
        notifyUrl = "http://" + Settings.passportHost + "/paycenter/onestore/notify";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Walks every table row on its own thread and turns each back into ContentValues
                // with the same columns consumePurchase writes.
                EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                Cursor cursor = eglsDBManager.tableSelectAll();
                if (cursor != null && cursor.moveToFirst()) {
                    while (cursor != null && !cursor.isAfterLast()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("app_id", cursor.getString(cursor.getColumnIndex("app_id")));
                        contentValues.put("cp_order_id", cursor.getString(cursor.getColumnIndex("cp_order_id")));
                        contentValues.put("egls_order_id", cursor.getString(cursor.getColumnIndex("egls_order_id")));
                        contentValues.put("channel_order_id", cursor.getString(cursor.getColumnIndex("channel_order_id")));
                        contentValues.put("purchase_cost", cursor.getString(cursor.getColumnIndex("purchase_cost")));
                        contentValues.put("purchase_product", cursor.getString(cursor.getColumnIndex("purchase_product")));
                        contentValues.put("purchase_signature", cursor.getString(cursor.getColumnIndex("purchase_signature")));
                        contentValues.put("purchase_token", cursor.getString(cursor.getColumnIndex("purchase_token")));
                        contentValues.put("purhase_time", cursor.getString(cursor.getColumnIndex("purhase_time")));
                        contentValues.put("purchase_data", cursor.getString(cursor.getColumnIndex("purchase_data")));
                        contentValues.put("extra_1", cursor.getString(cursor.getColumnIndex("extra_1")));
                        contentValues.put("extra_2", cursor.getString(cursor.getColumnIndex("extra_2")));
                        contentValues.put("extra_3", cursor.getString(cursor.getColumnIndex("extra_3")));
                        contentValues.put("extra_4", cursor.getString(cursor.getColumnIndex("extra_4")));
                        contentValues.put("extra_5", cursor.getString(cursor.getColumnIndex("extra_5")));
                        // Each resend is announced with onStart; sendOrderNotify then runs on its
                        // own thread.
                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onStart();
                        }
                        sendOrderNotify(contentValues, "channel_order_id", contentValues.getAsString("channel_order_id"));
                        try {
                            // Waits 60 s between rows; the notify runs on a separate thread, so
                            // this pause spaces out the requests rather than waiting for each
                            // reply.
                            Thread.sleep(60000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cursor.moveToNext();
                    }
                }
                // The cursor and database are closed only after every row has been sent and waited
                // on.
                if (cursor != null) {
                    cursor.close();//关闭游标
                }
                eglsDBManager.closeDB();
            }
        }).start();
    }

    /**
     * 发送付款数据到EGLS后台订单验证.
     *
     * @param contentValues 内容值数据集.
     * @param deleteField 要删除的字段.
     * @param deleteValue 要删除的字段值.
     */
    private void sendOrderNotify(final ContentValues contentValues, final String deleteField, final String deleteValue) {
        // Network I/O runs on a new thread; the same URL-encoded parameters go both in the query
        // string and in the POST body.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;// HTTP 连接
                PrintWriter out = null;// 输出流
                BufferedReader in = null;// 输入流
                StringBuffer responseResult = new StringBuffer();// 响应结果
                try {
                    String urlParamString = getUrlParamString(contentValues);
                    LogUtil.debug("OneStoreHelperV5 -> sendOrderNotify():oneStoreNotifyUrl = " + notifyUrl + "?" + urlParamString);
                    conn = (HttpURLConnection) new URL(notifyUrl + "?" + urlParamString).openConnection();

                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    // 10 s connect and read timeouts; a timeout ends up in the catch block below.
                    conn.setReadTimeout(10000);// 读取超时
                    conn.setConnectTimeout(10000);// 连接超时
                    out = new PrintWriter(conn.getOutputStream());
                    // 发送请求参数
                    out.print(urlParamString);
                    out.flush();
                    // Only an HTTP 200 reply has its body read; any other status goes to the
                    // delayed retry.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            responseResult.append(line);
                        }
                        LogUtil.debug("OneStoreHelperV5 -> sendOrderNotify():responseResult = " + responseResult.toString());
                        // A body of exactly "success" confirms the order.
                        if (responseResult.toString().equals("success")) {
                            // 后台确认后清空数据库
                            if (mActivity != null && deleteField != null && deleteValue != null) {
                                EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                                eglsDBManager.tableClear();
                                eglsDBManager.closeDB();
                            }
                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                // Amount and product come from purchase_cost and purchase_product,
                                // which every write in this class sets to empty strings.
                                String egls_order_id = contentValues.getAsString("egls_order_id");// EGLS订单号
                                String purchase_cost = contentValues.getAsString("purchase_cost");// 付款金额
                                String purchase_product = contentValues.getAsString("purchase_product");// 商品
                                TradeInfo tradeinfo = new TradeInfo();
                                tradeinfo.setEglsOrderInfo(egls_order_id);
                                tradeinfo.setProductId(purchase_product);
                                tradeinfo.setAmount(purchase_cost);
                                EglsBase.getSDKPurchaseHandler().onFinish(tradeinfo);
                            }
                            // A confirmed notify resets the retry counter, so the next failure
                            // starts with no delay.
                            notifyResendTime = 0;
                        } else if (responseResult.length() > 0
                                && contentValues.getAsString("channel_order_id") != null
                                && contentValues.getAsString("channel_order_id").contains(responseResult.toString())) {
                            // 响应内容包含在渠道订单号中时, 同样视为成功
                            if (mActivity != null && deleteField != null && deleteValue != null) {
                                // A non-empty body contained in channel_order_id counts as success
                                // too; for example, channel_order_id ABC123 and body 123 match,
                                // while an empty body never does.
                                EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                                eglsDBManager.tableClear();
                                eglsDBManager.closeDB();
                            }

                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                String egls_order_id = contentValues.getAsString("egls_order_id");// EGLS订单号
                                String purchase_cost = contentValues.getAsString("purchase_cost");// 付款金额
                                String purchase_product = contentValues.getAsString("purchase_product");// 商品
                                TradeInfo tradeinfo = new TradeInfo();
                                tradeinfo.setEglsOrderInfo(egls_order_id);
                                tradeinfo.setProductId(purchase_product);
                                tradeinfo.setAmount(purchase_cost);
                                EglsBase.getSDKPurchaseHandler().onFinish(tradeinfo);
                            }
                            notifyResendTime = 0;
                        } else {
                            // 其他响应: 清空数据库并返回错误
                            if (mActivity != null && deleteField != null && deleteValue != null) {
                                // Any other 200 body is final: the rows are cleared, onError
                                // fires, and nothing is retried.
                                EglsDBManager eglsDBManager = new EglsDBManager(mActivity, "egls_payment.db", "one_store");
                                eglsDBManager.tableClear();
                                eglsDBManager.closeDB();
                            }

                            if (EglsBase.isHaveSDKPurchaseHandler()) {
                                EglsBase.getSDKPurchaseHandler().onError();
                            }
                        }
                    } else {
                        // On a non-200 status, onTry fires, then the thread sleeps 60 ×
                        // notifyResendTime × 500 ms, which is 30 s per counted failure: 0 s the
                        // first time, 300 s once the counter reaches 10.
                        if (EglsBase.isHaveSDKPurchaseHandler()) {
                            EglsBase.getSDKPurchaseHandler().onTry();
                        }
                        // 按重发次数递增等待时间后重试
                        Thread.sleep(60 * notifyResendTime * 500);
                        // The rescan resends every table row; the counter rises after the sleep
                        // and stops at 10.
                        checkUnFinishedPurchaseInDB();
                        if (notifyResendTime < 10) {
                            notifyResendTime += 1;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception (bad URL, timeout, I/O error, interrupted sleep) fires onTry
                    // and rescans at once, with no delay and no counter change.
                    if (EglsBase.isHaveSDKPurchaseHandler()) {
                        EglsBase.getSDKPurchaseHandler().onTry();
                    }
                    checkUnFinishedPurchaseInDB();
                } finally {
                    // Streams are closed after the disconnect; an IOException while closing is
                    // only logged.
                    conn.disconnect();// 关闭连接
                    try {
                        // 关闭流
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                        LogUtil.debug("OneStoreHelperV5 -> sendOrderNotify():ex = " + ex.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * 将数据集转换为URL参数.
     *
     * @param contentValues 内容值数据集.
     */
    private String getUrlParamString(ContentValues contentValues) {
        StringBuffer param = new StringBuffer();
        if (contentValues != null && contentValues.size() > 0) {
            try {
                // Builds sandbox, apiVersion and purchaseData parameters; sandbox is the manifest
                // meta-data flag EGLS_SANDBOX_ENABLE, false when absent. Example:
                // sandbox=false&apiVersion=5&purchaseData=%7B%22orderId%22... Null or empty
                // ContentValues yield an empty string.
                param.append("sandbox=").append(URLEncoder.encode(AppUtil.getAppMeta(this.mActivity).getBoolean("EGLS_SANDBOX_ENABLE", false) + "", "utf-8")).append("&");
                param.append("apiVersion=").append(this.apiVersion).append("&");
                // URLEncoder.encode throws on a null purchase_data; the catch below keeps whatever
                // was appended before the failure.
                param.append("purchaseData=").append(URLEncoder.encode(contentValues.getAsString("purchase_data"), "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return param.toString();
    }

    /**
     * 获取商品详细信息.
     */
    private void getProductDetails() {
        // Asks the service for details of productList on a worker thread; on success productList
        // is replaced by the detail strings returned under the same productDetailList key.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (OneStoreHelperV5.this.isReady()) {
                    Bundle querySkus = new Bundle();// 查询的商品列表
                    querySkus.putStringArrayList("productDetailList", productList);
                    Bundle skuDetails = new Bundle();
                    try {
                        skuDetails = mIInAppPurchaseService.getProductDetails(apiVersion, Settings.packageName, productType, querySkus);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // A non-zero code logs and returns, leaving productList as it was.
                    int responseCode = skuDetails.getInt("responseCode");
                    if (responseCode != 0) {// 失败
                        LogUtil.debug("OneStoreHelperV5 -> getProductDetails():responseCode = " + responseCode);
                        return;
                    }
                    productList = skuDetails.getStringArrayList("productDetailList");
                    if (productList != null && productList.size() > 0) {
                        for (int i = 0; i < productList.size(); i++) {
                            LogUtil.debug("OneStoreHelperV5 -> getProductDetails():productList[" + i + "] = " + productList.get(i));
                        }
                    }
                }
            }
        }).start();
    }
}
