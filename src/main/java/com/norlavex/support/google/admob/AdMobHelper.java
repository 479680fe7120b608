/*
 * Wraps a rewarded video ad from the Google Mobile Ads SDK for the game. checkState(app) reads an
 * enable flag and two ids from the app metadata. onCreate then initializes the SDK against
 * EglsBase.gameActivity, creates the ad, attaches a listener and starts the first load.
 * showRewardAd shows a loaded ad or starts a load. The listener reports open, close, skip and load
 * errors to the SDK action handler and reloads after each close. checkState must run before
 * onCreate, and every other method returns at once until onCreate has created the ad.
 */
package com.norlavex.support.google.admob;

import android.app.Application;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobHelper {

	/**
	 * 组件管理实例类
	 */
	private static AdMobHelper instance;
	
	/**
	 * Created only in onCreate; while it is null, showRewardAd, loadRewardedAd and the three
	 * lifecycle methods return without doing anything.
	 */
	private RewardedVideoAd mRewardedVideoAd;
	
	/**
	 * 是否允许使用
	 */
	private boolean isEnable = false;
	
	/**
	 * Google AdMob 组件准备好的状态
	 */
	private boolean checkState = false;
	
	/**
	 * Set true by onRewardedVideoCompleted and reset to false in onRewardedVideoAdOpened only when
	 * an action handler is present; onRewardedVideoAdClosed reads it to choose between onAdClose
	 * and onAdSkip.
	 */
	private boolean isCompleted = false;
	
	private String adsAppId = null;
	
	private String adsVideoId = null;
	
	/**
	 * 构造函数
	 */
	private AdMobHelper() {
	}

	/**
	 * 单例
	 */
    public static AdMobHelper getInstance() {
        if(instance == null) {
            instance = new AdMobHelper();
        }
        return instance;
    }
	
	/**
	 * 检查Google AdMob 组件准备好的状态
	 */
	public void checkState(Application app) {
		
		// A missing key gives false, and then the ids are not read and checkState keeps its
		// previous value; every method that acts also tests isEnable, so nothing runs.
		isEnable = AppUtil.getAppMeta(app).getBoolean("google_admob_enable", false);
		
		if (isEnable) {
			
			this.adsAppId = AppUtil.getAppMeta(app).getString("com.google.android.gms.ads.APPLICATION_ID", "");
			
			this.adsVideoId = AppUtil.getAppMeta(app).getString("google_admob_video_id", "");
			
			// Both ids must be non-empty: for example, an app id with no video id leaves
			// checkState false, and onCreate returns before creating the ad.
			if (FormatUtil.isEmpty(this.adsAppId) == true || FormatUtil.isEmpty(this.adsVideoId) == true) {
				this.checkState = false;	
			} else {
				this.checkState = true;
			}
			
		}
		
	}
	
	/**
	 * 组件是否准备好
	 */
	public boolean isReady() {
		return this.checkState;
	}	
	
	/**
	 * 显示广告
	 */
	public void showRewardAd() {
		
		if (isEnable == false || isReady() == false || mRewardedVideoAd == null) {
			return ;
		}
		
		LogUtil.debug("AdMobHelper -> showRewardAd()");
	
		// With no ad loaded, this call only starts a load; onRewardedVideoAdLoaded just logs, so
		// the caller has to call showRewardAd again to show the ad.
		if (mRewardedVideoAd.isLoaded() == false) {
			loadRewardedAd();
		} else {
			mRewardedVideoAd.show();
		}
	
	}
	
	/**
	 * 载入广告
	 */
	private void loadRewardedAd() {
		
		if (isEnable == false || isReady() == false || mRewardedVideoAd == null) {
			return ;
		}
        
		// The outcome arrives through the listener, as onRewardedVideoAdLoaded or
		// onRewardedVideoAdFailedToLoad.
		mRewardedVideoAd.loadAd(this.adsVideoId, new AdRequest.Builder().build());
		
	}
	
	/**
	 * 初始化AdMob
	 */
	public void onCreate() {
		
		if (isEnable == false || isReady() == false) {
			return ;
		}
		
		LogUtil.debug("AdMobHelper -> onCreate():adsAppId = " + adsAppId);
		LogUtil.debug("AdMobHelper -> onCreate():adsVideoId = " + adsVideoId);
		
		// Initialization and the ad instance both use EglsBase.gameActivity, the same activity
		// later passed to resume, pause and destroy.
		MobileAds.initialize(EglsBase.gameActivity, adsAppId);
	
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(EglsBase.gameActivity);
		
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

                @Override
                public void onRewardedVideoAdLoaded() {
                	LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdLoaded()");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                	LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdOpened()");
                	
                	if (EglsBase.isHaveSDKActionHandler() == true) {
                		EglsBase.getSDKActionHandler().onAdShow();
                		isCompleted = false;
                	}
                }

                @Override
                public void onRewardedVideoStarted() {
                	LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoStarted()");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                	LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdClosed()");

					// A close after onRewardedVideoCompleted counts as a finished view
					// (onAdClose); a close before it counts as a skip (onAdSkip).
					if (isCompleted) {
						if (EglsBase.isHaveSDKActionHandler() == true) {
							EglsBase.getSDKActionHandler().onAdClose();
						}
					} else {
						if (EglsBase.isHaveSDKActionHandler() == true) {
							EglsBase.getSDKActionHandler().onAdSkip();
						}
					}
					
					// Reloading after every close lets the next showRewardAd find a loaded ad.
					loadRewardedAd();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                	// The reward item is only logged; the handler learns of a finished view
                	// through onAdClose instead.
                	LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewarded():type = " + rewardItem.getType());
                	LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewarded():amount = " + rewardItem.getAmount());
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                	LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdLeftApplication()");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                	LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdFailedToLoad(" + errorCode + ")");
                	
                	// No retry happens here; the next load starts from showRewardAd or onResume.
                	if (EglsBase.isHaveSDKActionHandler() == true) {
                		EglsBase.getSDKActionHandler().onAdError();
                	}
                }

				@Override
				public void onRewardedVideoCompleted() {
					LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoCompleted()");
					isCompleted = true;
				}
        });

		loadRewardedAd();
	
	}

	/**
	 * onResume
	 */
	public void onResume() {
		
		if (isEnable == false || isReady() == false || mRewardedVideoAd == null) {
			return ;
		}
		
        mRewardedVideoAd.resume(EglsBase.gameActivity);
        
        // Starts a new load here if an earlier one failed or none has finished, so an ad can be
        // ready again after the app returns.
        if (mRewardedVideoAd.isLoaded() == false) {
			loadRewardedAd();
		}
        
	}

	/**
	 * onPause
	 */
	public void onPause() {
		
		if (isEnable == false || isReady() == false || mRewardedVideoAd == null) {
			return ;
		}
        
		mRewardedVideoAd.pause(EglsBase.gameActivity);
        
	}
	
	/**
	 * onDestroy
	 */
	public void onDestroy() {
	
		if (isEnable == false || isReady() == false || mRewardedVideoAd == null) {
			return ;
		}
        
		mRewardedVideoAd.destroy(EglsBase.gameActivity);
	
	}

}
