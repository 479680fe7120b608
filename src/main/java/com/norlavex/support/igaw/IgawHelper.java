/*
 * Wraps the AdBrixRm SDK so that successful in-app payments are reported as purchase events.
 * initApplication reads the igaw_enable flag and two keys from the app's manifest metadata. Only
 * when the flag is on, the build is the KR publishment and both keys are non-empty does it
 * initialize the SDK, register the SDK's activity lifecycle callbacks and set checkState.
 * trackEventPurchase returns without sending until both flags are true, so initApplication must
 * run on the single instance first.
 */
package com.norlavex.support.igaw;

import android.app.Application;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsWatcher;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.igaworks.v2.abxExtensionApi.AbxCommon;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.AbxActivityHelper;
import com.igaworks.v2.core.application.AbxActivityLifecycleCallbacks;

import java.util.ArrayList;

/**
 * IGAW 기능관리를 담당한다. <br>
 * 1. {@link #initApplication(Application)} - Application 초기화<br>
 * 2. {@link #trackEventPurchase(String, String, String, String)} - 결제 Track<br>
 */
public class IgawHelper {
    private static final int RESULT_INIT_IGAW_SUCCESS = 0; /* IGAW초기화성공 */
    private static final int RESULT_INIT_IGAW_WITHOUT_APP_KEY = 1; /* AdbrixRmAppKey가존재하지않는오류 */
    private static final int RESULT_INIT_IGAW_WITHOUT_HASH_KEY = 2; /* AdbrixRmSecretKey가존재하지않는오류 */
    private static final int RESULT_INIT_IGAW_WITHOUT_ABLE = 3;
    /**
     * Rewritten on every initApplication call, including calls where SDK initialization is
     * skipped.
     */
    private boolean isEnable = false;
    /**
     * Becomes true only after the SDK is initialized; nothing shown sets it back to false.
     */
    private boolean checkState = false;
    private static IgawHelper instance = null;

    private IgawHelper() {
    }

    /**
     * Lazily creates the single shared instance, so both flags above live for the life of the
     * process.
     */
    public static synchronized IgawHelper getInstance() {
        if (instance == null) {
            instance = new IgawHelper();
        }
        return instance;
    }

    /**
     * Application을 초기화 한다. <br>
     *
     * @param app Application
     */
    public void initApplication(Application app) {
        // A missing igaw_enable entry reads as false, which disables tracking.
        isEnable = AppUtil.getAppMeta(app).getBoolean("igaw_enable", false);
        if (isEnable && EglsBase.isKRPublishment()) {
            String appKey = AppUtil.getAppMeta(app).getString("AdBrixRmAppKey", "");
            String secretKey = AppUtil.getAppMeta(app).getString("AdBrixRmSecretKey", "");
            // If either key is empty, checkState stays false and trackEventPurchase sends nothing.
            if (!FormatUtil.isEmpty(appKey) && !FormatUtil.isEmpty(secretKey)) {
                AbxActivityHelper.initializeSdk(app, appKey, secretKey);
                app.registerActivityLifecycleCallbacks(new AbxActivityLifecycleCallbacks());
                checkState = true;
            }
        }
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * 결제성공시 구매추적 결과를 통보한다. <br>
     *
     * @param pricePoint  (결제액수)
     * @param orderId     (주문번호)
     * @param productId   (상품명 코드)
     * @param productName (상품명)
     */
    public void trackEventPurchase(String pricePoint, String orderId, String productId, String productName) {
        if (isEnable == false) {
            return;
        }
        if (!isReady()) {
            return;
        }
        LogUtil.debug("IgawHelper -> trackEventPurchase(" + pricePoint + "," + orderId + "," + productId + "," + productName + ")");
        EglsWatcher.getInstance().appendText("IgawHelper -> trackEventPurchase(" + pricePoint + "," + orderId + "," + productId + "," + productName + ")");
        try {
            AdBrixRm.CommerceCategoriesModel category = new AdBrixRm.CommerceCategoriesModel().setCategory("iap");
            AdBrixRm.AttrModel productAttr = new AdBrixRm.AttrModel().setAttrs("type", "normal");
            AdBrixRm.AttrModel paymentAttr = new AdBrixRm.AttrModel().setAttrs("quantity", 1L);
            AdBrixRm.CommonProperties.Purchase purchaseAttr = new AdBrixRm.CommonProperties.Purchase().setAttrModel(paymentAttr);
            // Double.parseDouble turns a price such as "1100" into 1100.0. A null or non-numeric
            // pricePoint throws here, and the catch below means no purchase is sent. The currency
            // is fixed to KRW, the quantity to 1 and the discount to 0.
            AdBrixRm.CommerceProductModel productModel = new AdBrixRm.CommerceProductModel()
                    .setProductID(productId)
                    .setProductName(productName)
                    .setPrice(Double.parseDouble(pricePoint))
                    .setQuantity(1)
                    .setDiscount(0.0)
                    .setCurrency(AdBrixRm.Currency.KR_KRW)
                    .setCategory(category)
                    .setAttrModel(productAttr);
            ArrayList<AdBrixRm.CommerceProductModel> productList = new ArrayList<>();
            productList.add(productModel);
            // Sends one order holding the single product list, with two zero amounts and mobile
            // payment as the method.
            AbxCommon.purchase(orderId, productList, 0.0, 0.0, AdBrixRm.CommercePaymentMethod.MobilePayment, purchaseAttr);
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal that the event was not sent.
            e.printStackTrace();
        }
    }
}
