/*
 * Manages a Play Games connection used for achievements. checkState reads the games app id from
 * the metadata; a usable id stores the activity, marks the component ready and builds the
 * GoogleApiClient through initAchievement. signInAchievement starts the connection. Connection
 * failures go to BaseGameUtils with request code 9001, and onActivityResult reconnects when that
 * request returns RESULT_OK. Opening, unlocking and incrementing achievements, disconnecting and
 * signing out all need a ready component, a built client and a live connection; otherwise they
 * return silently.
 */
package com.norlavex.support.google.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

public class GoogleGamesHelper {

	/**
	 * These codes are only written to the debug log.
	 */
	private static final int RESULT_INIT_GOOOGLE_GAMES_WITHOUT_APPID = 1;
	private static final int RESULT_INIT_GOOOGLE_GAMES_SUCCESS = 0;
	private static final int RESULT_INIT_GOOOGLE_GAMES_WITHOUT_APP = 3;
	private static final int RESULT_INIT_GOOOGLE_GAMES_WITHOUT_SECRET = 2;

	/**
	 * 组件管理实例类
	 */
	private static GoogleGamesHelper instance;

	/**
	 * 字串，Google Games App ID
	 */
	private String mGoogleGamesAppId = null;

	/**
	 * Activity
	 */
	private Activity mActivity;

	/**
	 * Google Api Client
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * 是否初始化 Google Games 成功
	 */
	private boolean isInitAchievementOK = false;

	/**
	 * Google Games 组件准备好的状态
	 */
	private boolean checkState = false;

	/**
	 * 构造函数
	 */
	private GoogleGamesHelper() {
	}

	/**
	 * 单例
	 */
	public synchronized static GoogleGamesHelper getInstance() {
		if (instance == null) {
			instance = new GoogleGamesHelper();
		}
		return instance;
	}

	/**
	 * 处理连接失败解决流程的返回结果，成功后重新连接
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (isReady() == false || isInitAchievementOK == false) {
			return;
		}
		
		// 9001 is the same request code passed to resolveConnectionFailure, so a successful
		// resolution leads to a new connect.
		if (requestCode == 9001) {
			if (resultCode == Activity.RESULT_OK) {
				mGoogleApiClient.connect();
			}
		}

	}

	/**
	 * 检查Google Games 组件准备好的状态
	 */
	public void checkState(Activity activity) {
		
		mGoogleGamesAppId = AppUtil.getAppMeta(activity).getString("com.google.android.gms.games.APP_ID", null);

		// An id of "0" counts as missing, just like an empty one.
		if (FormatUtil.isEmpty(mGoogleGamesAppId) || mGoogleGamesAppId.equals("0")) {
			
			LogUtil.debug("GoogleGamesHelper -> checkState():resultCode = " + RESULT_INIT_GOOOGLE_GAMES_WITHOUT_APPID);
			
			this.checkState = false;
		
		} else {
			
			LogUtil.debug("GoogleGamesHelper -> checkState():resultCode = " + RESULT_INIT_GOOOGLE_GAMES_SUCCESS);
			
			// The activity and the ready flag are set first because initAchievement checks isReady
			// and builds the client from mActivity.
			this.mActivity = activity;
			
			this.checkState = true;
			
			initAchievement();
		}
	
	}

	/**
	 * 组件是否准备好
	 */
	public boolean isReady() {
		
		return this.checkState;
	}

	/**
	 * 打开成就(Achievement)页面
	 */
	public void openAchievement() {
		
		if (isReady() == false || isInitAchievementOK == false || isSignInAchievement() == false) {
			return;
		}
		
		if (mActivity != null) {
			// Request code 5001 is not handled by onActivityResult, so the result of the
			// achievements screen is ignored here.
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 5001);
		}		

	}

	/**
	 * 達成成就
	 */
	public void unlockAchievement(String achievementId) {
		if (isReady() == false || isInitAchievementOK == false || isSignInAchievement() == false) {
			return;
		}
		Games.Achievements.unlock(mGoogleApiClient, achievementId);
	}

	/**
	 * 推進成就
	 */
	public void incrementAchievement(String achievementId, int numSteps) {
		if (isReady() == false || isInitAchievementOK == false || isSignInAchievement() == false) {
			return;
		}
		Games.Achievements.increment(mGoogleApiClient, achievementId, numSteps);
	}

	/**
	 * 登錄Google Play Games
	 */
	public void signInAchievement() {

		if (isReady() == false || isInitAchievementOK == false) {
			return;
		}

		if (mGoogleApiClient != null) {

			// Connect is asynchronous; success or failure arrives in the callbacks registered in
			// initAchievement.
			if (!mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
		}
	}

	/**
	 * 断开 Google Play Games 连接
	 */
	public void disconnectAchievement() {

		if (isReady() == false || isInitAchievementOK == false || isSignInAchievement() == false) {
			return;
		}

		mGoogleApiClient.disconnect();
	}

	/**
	 * 登出Google Play Games
	 */
	public void signOutAchievement() {

		if (isReady() == false || isInitAchievementOK == false || isSignInAchievement() == false) {
			return;
		}

		// After signing out and disconnecting, isSignInAchievement returns false, so the
		// achievement calls do nothing until signInAchievement connects again.
		Games.signOut(mGoogleApiClient);

		mGoogleApiClient.disconnect();

	}

	/**
	 * 初始化Google Play Games
	 */
	public void initAchievement() {
		
		// The client is built only once; a later checkState updates mActivity but keeps this
		// client.
		if (isReady() == false || mGoogleApiClient != null) {
			return;
		}
		
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnectionSuspended(int cause) {
						
						LogUtil.debug("ConnectionCallbacks -> onConnectionSuspended()");
						
						// A suspended connection is reconnected at once.
						mGoogleApiClient.connect();
					}

					@Override
					public void onConnected(Bundle bundle) {
						
						Player gamePlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);
						
						String displayName = null;
						
						// A null player is logged as the text "null".
						if (gamePlayer == null) {
							displayName = "null";
						} else {
							displayName = gamePlayer.getDisplayName();
						}
						
						LogUtil.debug("ConnectionCallbacks -> onConnected():displayName = " + displayName);
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						
						LogUtil.debug("ConnectionCallbacks -> onConnectionFailed():errCode = " + result.getErrorCode());
						
						LogUtil.debug("ConnectionCallbacks -> onConnectionFailed():errMessage = " + result.getErrorMessage());
						
						BaseGameUtils.resolveConnectionFailure(mActivity, mGoogleApiClient, result,
								9001, 0);
					}
				})
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.build();

		// Set only after the client is built; every public action besides checkState and isReady
		// tests this flag.
		isInitAchievementOK = true;
	
	}

	/**
	 * 取得是否初始化成功
	 */
	public boolean isInitAchievement() {
		return isInitAchievementOK;
	}

	/**
	 * 取得Google Play Games 是否登录成功
	 */
	public boolean isSignInAchievement() {
		
		// Being signed in means the client exists and is currently connected.
		if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
			return false;
		}
		return true;
	}

}
