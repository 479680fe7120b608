/*
 * Holds the sign-in callback and opens CRSignInActivity at the sign-in address. checkState() must
 * be called first, because requestLogin() does nothing until it has. CRSignInActivity later reads
 * the callback back through getCRSignInCallback().
 */
package com.norlavex.support.crunchyroll;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.utils.LogUtil;

public class CrunchyRollHelper {
	private static CrunchyRollHelper instance = null;
	
	private static String URL_START = "/passport/crunchyroll";
	private boolean checkState = false;
	
	private static final int RESULT_INIT_CR_SUCCESS = 0;
	
	private CRSignInCallback mCRSignInCallback = null;
	
	private CrunchyRollHelper () {
		
	}
	public static synchronized CrunchyRollHelper getInstance ( ) {
		if ( instance == null ) {
			instance = new CrunchyRollHelper ( ) ;
		}
		return instance;
	}
	
	public void checkState(Activity activity) {
		LogUtil.debug("CrunchyRollHelper -> checkState():resultCode = " + RESULT_INIT_CR_SUCCESS);
		checkState = true;
	}
	
	public boolean isReady() {
		return checkState;
	}
	
	/**
	 * 请求登录账号
	 * 
	 * @param activity 上下文
	 * @param host 地址
	 * @param callback 回调
	 */
	public void requestLogin(Activity activity, boolean isTaiwan, String host, CRSignInCallback callback) {
		if (!isReady()) {
			return;
		}
		
		// Replaces any earlier callback, so only the callback from the latest request receives
		// results.
		mCRSignInCallback = callback;
		
		Intent intent = new Intent(activity, CRSignInActivity.class);
		
		String url = new StringBuilder().append("https://")
				   				  		.append(host)
				   				  		.append(URL_START)
				   				  		.toString();
		LogUtil.debug("CrunchyRollHelper -> requestLogin():url = " + url);
		
		intent.putExtra("url", url);
		
		activity.startActivity(intent);
	}
	
	public CRSignInCallback getCRSignInCallback() {
		return mCRSignInCallback;
	}
	
	public interface CRSignInCallback{
		void onSuccess(final String oauthToken, final String userId, final String sign);
		void onCancel();
		void onError();
	}
}
