package com.norlavex.support.interfaces;

import com.norlavex.support.beans.TradeInfo;

/**
 * Listener for the purchase flow. Every method is abstract, so implementers must define all five
 * even if they ignore some.
 */
public interface SDKPurchaseHandler {
    /**
     * 결제가 시작되었을경우 호출한다.
     */
    void onStart();

    /**
     * 결제에 성공하였을 경우 호출한다.
     *
     * @param tradeInfo {@link TradeInfo}
     */
    void onFinish(TradeInfo tradeInfo);

    /**
     * 결제를 취소되였을 경우 호출한다.
     */
    void onCancel();

    /**
     * 결제를 재시도할 때 호출한다.<br>
     */
    void onTry();

    /**
     * 결제 시도에서 임의의 에러때문에 결제에 실패할경우 호출한다.
     */
    void onError();
}
