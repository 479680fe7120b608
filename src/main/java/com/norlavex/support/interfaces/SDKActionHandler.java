package com.norlavex.support.interfaces;

import com.norlavex.support.beans.TradeInfo;

import java.util.Map;

/**
 * SDK 동작 결과를 전달받는 Listener 다.<br>
 */
public interface SDKActionHandler {

    /**
     * SDK initialize 결과 callback
     *
     * @param result       initializing 결과값.
     * @param responseJson message.
     */
    void onHandleInit(final int result, final String responseJson);

    /**
     * SDK login 결과 callback
     * egls user 로그인 이후 발생하는 callback 으로, user 인증 정보 (pid, token), 로그인 채널, 출력 message 등을 사용할 수 있다.
     *
     * @param result       login 결과값.
     * @param userId       user 인증 pid.
     * @param token        user 인증 token.
     * @param userState    user 상태.
     * @param provider     user 인증 provider(login channel).
     * @param responseJson message.
     */
    void onHandleLogin(final int result, final String userId, final String token, final String userState, final String provider, final String responseJson);

    /**
     * token failure callback.
     */
    void onHandleTokenFailure();

    /**
     * exit callback.
     * exit popup 선택에 따른 callback 이다.<br>
     */
    void onHandleExit(final boolean forceExit);

    /**
     * payment callback.
     * payment 과정이 동작한 이후 결과값을 담은 callback 이다.<br>
     *
     * @param tradeInfo {@link TradeInfo}
     */
    void onHandlePay(int result, TradeInfo tradeInfo);

    /**
     * share callback.
     * share 과정이 동작한 이후 결과값을 담은 callback 이다.<br>
     */
    void onHandleShare(int sessionNum, int channel, String result);

    /**
     * agreement callback.
     * agreement popup 선택에 따른 callback 이다.<br>
     */
    void onHandleAgreement(boolean isComplete);

    /**
     * AppsFlyer 데이터 callback.<br>
     *
     * @param ret        result
     * @param reason     reason
     * @param eventDatas 이벤트 데이터
     */
    void onHandleAppsFlyerData(int ret, int reason, Map<String, String> eventDatas);

    /**
     * channel bind callback: result 0 success / 2 error, account type and nickname.
     */
    void onHandleChannelBind(int result, String accountType, String nickName);

    /**
     * SDK profile callback: result 0 loaded / 2 error.
     */
    void onHandleProfile(int result, String message);

    /**
     * 광고 상태 callback.<br>
     */
    void onAdShow();

    /**
     * Together with onAdShow these make up the ad-state group. The interface has no default
     * methods, so every implementer must define all of them.
     */
    void onAdSkip();

    void onAdClose();

    void onAdError();
}
