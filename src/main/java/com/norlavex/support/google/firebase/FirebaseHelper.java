/*
 * Keeps the device push token and a readiness flag for Firebase messaging. checkState first
 * requires positive notification icon and color values in the metadata; if either is missing it
 * marks the component not ready and stops. Otherwise it requests the instance id asynchronously,
 * and checkState becomes true only inside that callback. Until the request succeeds, isReady
 * returns false. FirebaseMesgService replaces the token through setToken when a new one is issued.
 */
package com.norlavex.support.google.firebase;

import android.app.Activity;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FirebaseHelper {

	/**
	 * These result codes are only written to the debug log.
	 */
	private static final int RESULT_INIT_FIREBASE_ERROR = 2;
	private static final int RESULT_INIT_FIREBASE_SUCCESS = 0;
	private static final int RESULT_INIT_FIREBASE_WITHOUT_SETTING = 1;

	private static FirebaseHelper instance;
	
	private boolean checkState = false;

	private String token;
	/**
	 * 获取Device Token
	 */
	public String getToken() {
		return token;
	}
	/**
	 * 设置Device Token
	 */
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * 构造函数
	 */
	private FirebaseHelper() {
	}

	/**
	 * 单例
	 */
	public synchronized static FirebaseHelper getInstance() {
		if (instance == null) {
			instance = new FirebaseHelper();
		}
		return instance;
	}

	/**
	 * 组件是否准备好
	 */
	public boolean isReady() {
		
		return this.checkState;
	}
	
	/**
	 * 检查Google Firebase 组件准备好的状态
	 */
	public void checkState(Activity activity) {
		
		int defaultNotificationIcon = AppUtil.getAppMeta(activity).getInt("com.google.firebase.messaging.default_notification_icon", 0); 
		
		int defaultNotificationColor = AppUtil.getAppMeta(activity).getInt("com.google.firebase.messaging.default_notification_color", 0);

		// For example, an icon set but no color entry gives a color of 0, so the token is never
		// requested.
		if (defaultNotificationIcon <= 0 || defaultNotificationColor <= 0) {
			
			this.checkState = false;

			LogUtil.debug("FirebaseHelper -> checkState():resultCode = " + RESULT_INIT_FIREBASE_WITHOUT_SETTING);
			
			return;
		}

		//获取devices Token
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						
						if (!task.isSuccessful()) {
							
							checkState = false;
							
							LogUtil.debug("FirebaseHelper -> checkState():resultCode = " + RESULT_INIT_FIREBASE_ERROR);
						
							return;
						}
						
						// Reached only after the success check, so getResult is read only for a
						// successful task.
						token = task.getResult().getToken();
						checkState = true;
						
						LogUtil.debug("FirebaseHelper -> checkState():resultCode = " + RESULT_INIT_FIREBASE_SUCCESS);
					}
				});
	
	}

}
