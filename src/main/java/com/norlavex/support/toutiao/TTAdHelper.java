/*
 * Reads manifest meta-data to decide whether the TTAdSdk ad library is enabled and has an app id,
 * and initializes the SDK only when both hold. checkState must run first: until then both flags
 * are false, and requestPermissionIfNecessary and showRewardAd return silently. A reward ad
 * request builds an AdSlot, creates a TTAdNative on EglsBase.gameActivity and loads
 * asynchronously. The loaded ad is stored, given interaction and download listeners, and then
 * shown once it is cached. Show, close, skip and error events go to the SDK action handler only
 * when one is registered; all other events are only logged.
 */
package com.norlavex.support.toutiao;

import android.app.Application;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * 头条广告帮助类
 */
public class TTAdHelper {

    /**
     * Created on the first getInstance call and kept for the life of the process, so every flag
     * and ad reference below is shared by all callers.
     */
    private static TTAdHelper instance;

    /**
     * Mirrors the tt_csj_enable meta-data flag; a missing key reads as false.
     */
    private boolean isEnable;
    /**
     * Set to true only in the branch that calls TTAdSdk.init, so it means the SDK was initialized
     * with a non-zero app id.
     */
    private boolean checkState;
    /**
     * Replaced with a new TTAdNative on each showRewardAd call.
     */
    private TTAdNative mTTAdNative;
    /**
     * Last ad delivered by onRewardVideoAdLoad. onRewardVideoCached reads it to show the ad, and
     * it keeps the previous ad until a new one loads.
     */
    private TTRewardVideoAd mTTRewardVideoAd;

    private TTAdHelper() {
        this.isEnable = false;
        this.checkState = false;
    }

    public static TTAdHelper getInstance() {
        if (instance == null) {
            instance = new TTAdHelper();
        }
        return instance;
    }

    /**
     * 检查头条的状态
     */
    public void checkState(Application application) {
        // When the flag is false the method stops here and leaves checkState as it was. The
        // callers still test isEnable, so ads stay off.
        isEnable = AppUtil.getAppMeta(application).getBoolean("tt_csj_enable", false);
        if (isEnable) {
            // The int meta-data value is turned into a string, so a missing tt_csj_app_id key
            // yields "0", which means no app id.
            String appId = "" + AppUtil.getAppMeta(application).getInt("tt_csj_app_id", 0);
            if (FormatUtil.isEmpty(appId) || appId.equals("0")) {
                checkState = false;
            } else {
                // Calling checkState again runs TTAdSdk.init again with the same settings.
                checkState = true;
                /**
                 * 初始化头条
                 */
                TTAdSdk.init(application,
                        new TTAdConfig.Builder()
                                /**
                                 * 必须，融合appid
                                 */
                                .appId(appId)
                                /**
                                 * 是否使用TextureView播放视频，false默认使用SurfaceView。
                                 */
                                .useTextureView(false)
                                /**
                                 * 可选项，应用名称
                                 */
                                .appName(application.getPackageManager().getApplicationLabel(application.getApplicationInfo()).toString())
                                /**
                                 * 可选项，限制穿山甲展示落地页面topbar的背景和标题样式
                                 */
                                .titleBarTheme(1)
                                /**
                                 * 可选项，允许SDK展示通知栏提示
                                 */
                                .allowShowNotify(true)
                                /**
                                 * 可选项，是否允许在屏幕锁定时展示页面
                                 */
                                .allowShowPageWhenScreenLock(true)
                                /**
                                 * 可选项，是否开启debug模式
                                 */
                                .debug(true)
                                /**
                                 * 可选项，允许直接下载的网络状态集合
                                 */
                                .directDownloadNetworkType(new int[]{4, 3})
                                /**
                                 * 可选项，是否支持多进程
                                 */
                                .supportMultiProcess(false)
                                .build());
            }
        }
    }

    /**
     * 头条是否准备好
     */
    public boolean isReady() {
        // Reports only whether the app id check passed, not the enable flag, which is why both
        // gated methods below also test isEnable.
        return checkState;
    }

    /**
     * 请求权限
     */
    public void requestPermissionIfNecessary(Context context) {
        // Returns without any callback, so a caller cannot tell a skipped request from one the SDK
        // handled.
        if (!isEnable || !isReady()) {
            return;
        }
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
    }

    /**
     * 显示激励视频广告
     */
    public void showRewardAd(String slotId, String rewardName, int rewardAmount, String userId, int orientation, String mediaExtra) {
        // An unconfigured SDK ends here without calling onAdError, so the action handler hears
        // nothing for this request.
        if (!isEnable || !isReady()) {
            return;
        }
        LogUtil.debug("TTAdHelper -> showRewardAd()");
        /**
         * ①、CodeId，广告位Id。
         * ②、是否支持DeepLink。
         * ③、请求的广告数量。
         * ④、广告接受的尺寸，单位px。
         * ⑤、奖励的名称。
         * ⑥、奖励的数量。
         * ⑦、用户的id
         * ⑧、视频的横竖屏
         * ⑨、自定义的参数
         * */
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(Settings.devicePhysicalWidth, Settings.devicePhysicalHeight)
                .setRewardName(rewardName)
                .setRewardAmount(rewardAmount)
                .setUserID(userId)
                .setOrientation(orientation)
                .setMediaExtra(mediaExtra)
                .build();
        // Needs EglsBase.gameActivity to be set before the call; the same activity is used later
        // to show the ad.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(EglsBase.gameActivity);
        // Loading is asynchronous. Failure arrives in onError. On success, onRewardVideoAdLoad
        // stores the ad, and onRewardVideoCached shows the stored ad.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug("TTAdHelper -> RewardVideoAdListener.onError() -> code = " + code);
                LogUtil.debug("TTAdHelper -> RewardVideoAdListener.onError() -> message = " + message);
                // The handler is optional and is checked on every event, so events are dropped
                // while none is registered.
                if (EglsBase.isHaveSDKActionHandler()) {
                    EglsBase.getSDKActionHandler().onAdError();
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogUtil.debug("TTAdHelper -> RewardVideoAdListener.onRewardVideoAdLoad()");
                // Stored in the field so the later cached callback can show this ad.
                mTTRewardVideoAd = ad;
                // Show maps to onAdShow, close to onAdClose, video error to onAdError and skip to
                // onAdSkip. Bar click, completion and reward verification are only logged.
                mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtil.debug("TTAdHelper -> RewardAdInteractionListener.onAdShow()");
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtil.debug("TTAdHelper -> RewardAdInteractionListener.onAdVideoBarClick()");
                    }

                    @Override
                    public void onAdClose() {
                        LogUtil.debug("TTAdHelper -> RewardAdInteractionListener.onAdClose()");
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtil.debug("TTAdHelper -> RewardAdInteractionListener.onVideoComplete()");
                    }

                    @Override
                    public void onVideoError() {
                        LogUtil.debug("TTAdHelper -> RewardAdInteractionListener.onVideoError()");
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onAdError();
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        LogUtil.debug("TTAdHelper -> RewardAdInteractionListener.onRewardVerify():rewardVerify = " + rewardVerify);
                        LogUtil.debug("TTAdHelper -> RewardAdInteractionListener.onRewardVerify():rewardAmount = " + rewardAmount);
                        LogUtil.debug("TTAdHelper -> RewardAdInteractionListener.onRewardVerify():rewardName = " + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtil.debug("TTAdHelper -> RewardAdInteractionListener.onSkippedVideo()");
                        if (EglsBase.isHaveSDKActionHandler()) {
                            EglsBase.getSDKActionHandler().onAdSkip();
                        }
                    }
                });
                // Download progress callbacks only write debug logs; none of them reach the action
                // handler.
                mTTRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onIdle()");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadActive():totalBytes = " + totalBytes);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadActive():currBytes = " + currBytes);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadActive():fileName = " + fileName);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadActive():appName = " + appName);
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadPaused():totalBytes = " + totalBytes);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadPaused():currBytes = " + currBytes);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadPaused():fileName = " + fileName);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadPaused():appName = " + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadFailed():totalBytes = " + totalBytes);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadFailed():currBytes = " + currBytes);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadFailed():fileName = " + fileName);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadFailed():appName = " + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadFinished():appName = " + totalBytes);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadFinished():appName = " + fileName);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadFinished():appName = " + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadFinished():appName = " + fileName);
                        LogUtil.debug("TTAdHelper -> TTAppDownloadListener.onDownloadFinished():appName = " + appName);
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                LogUtil.debug("TTAdHelper -> RewardVideoAdListener.onRewardVideoCached()");
                // Guards against a cached event with no stored ad. Showing happens here
                // automatically, so callers never call show themselves.
                if (mTTRewardVideoAd != null) {
                    mTTRewardVideoAd.showRewardVideoAd(EglsBase.gameActivity);
                }
            }
        });
    }

}
