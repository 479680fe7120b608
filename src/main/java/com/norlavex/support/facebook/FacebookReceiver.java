package com.norlavex.support.facebook;

import android.os.Bundle;

import com.norlavex.support.utils.LogUtil;
import com.facebook.FacebookBroadcastReceiver;

/**
 * 类功能描述：Facebook 应用调用结果接收器
 */

public class FacebookReceiver extends FacebookBroadcastReceiver {

    /**
     * 应用调用成功回调
     *
     * @param appCallId 调用ID
     * @param action    请求操作
     * @param extras    扩展内容
     */
    @Override
    protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
        // Only the call ID is logged; action and extras are not read, and the text says "Photo
        // uploaded" for every action.
        LogUtil.debug("FacebookBroadcastReceiver -> onSuccessfulAppCall():"
                + String.format("Photo uploaded by call " + appCallId + " succeeded."));
    }

    /**
     * 应用调用失败回调
     *
     * @param appCallId 调用ID
     * @param action    请求操作
     * @param extras    扩展内容
     */
    @Override
    protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
        LogUtil.debug("FacebookBroadcastReceiver -> onFailedAppCall():"
                + String.format("Photo uploaded by call " + appCallId + " failed."));
    }
}
