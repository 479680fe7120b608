/*
 * Runs the sign-in page named by the "url" extra in a full-screen WebView and hands the outcome to
 * the callback stored in CrunchyRollHelper. The page reports back by calling onCallback() through
 * the JavaScript object "CRSignInCallback". The JSON it passes leads to onSuccess() or onError(),
 * a load error leads to onError(), and the back key leads to onCancel(), each following a finish()
 * of this activity.
 */
package com.norlavex.support.crunchyroll;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRSignInActivity extends Activity{
	private String url = null;
	private WebView mWebView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set by CrunchyRollHelper.requestLogin(). If FormatUtil.isEmpty() finds it empty, no
		// WebViewClient is set, nothing is loaded and the WebView stays blank.
		url = getIntent().getStringExtra("url");
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// JavaScript must be enabled for the page to reach this object, which it calls as
		// CRSignInCallback.onCallback(json).
		mWebView.addJavascriptInterface(this, "CRSignInCallback");
		
		setContentView(mWebView);
		
		if(mWebView != null && !FormatUtil.isEmpty(url)) {
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Keeps navigations on the sign-in page's host inside this WebView and hands
					// other sites to a browser, away from "CRSignInCallback".
					if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(CRSignInActivity.this.url).getHost())) {
						view.loadUrl(url);
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					// Returning true stops the WebView from loading the address itself, which is
					// why the same-host branch calls loadUrl() on its own.
					return true;
				}
				
				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
					LogUtil.debug("WebViewClient -> onReceivedError()");
					// The first load error ends sign-in with onError(), unless a result was already
					// given. HTTP errors below are only logged.
					if (isFinishing()) {
						return;
					}
					finish();
					
					if (CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
						CrunchyRollHelper.getInstance().getCRSignInCallback().onError();
					}
				}
				
				@Override
				public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
					super.onReceivedHttpError(view, request, errorResponse);
					LogUtil.debug("WebViewClient -> onReceivedHttpError()");
				}
			});
			mWebView.loadUrl(url);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Because the repeat count must be 0, only the first press counts, so holding the key does
		// not report onCancel() again and again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
				CrunchyRollHelper.getInstance().getCRSignInCallback().onCancel();
			}
			
			finish();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void onCallback(String result) {
		LogUtil.debug("CRSignInActivity -> onCallback():result = " + result);
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing or non-numeric "code" reads as 0, so it is treated as an error.
			int code = jsonObject.optInt("code", 0);
			
			// e.g. {"code":200,"oauthToken":"t","userId":"u","sign":"s"} gives
			// onSuccess("t","u","s"); the same object with an empty or missing "sign" reads as ""
			// and gives onError().
			if (code == 200) {
				String token = jsonObject.optString("oauthToken", "");
				String userId = jsonObject.optString("userId", "");
				String sign = jsonObject.optString("sign", "");
				
				finish();
				
				if (!FormatUtil.isEmpty(token) && !FormatUtil.isEmpty(userId) && !FormatUtil.isEmpty(sign)) {
					if (CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
						CrunchyRollHelper.getInstance().getCRSignInCallback().onSuccess(token, userId, sign);
					}
				} else {
					if (CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
						CrunchyRollHelper.getInstance().getCRSignInCallback().onError();
					}
				}
			} else {
				finish();
				
				if (CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
					CrunchyRollHelper.getInstance().getCRSignInCallback().onError();
				}
			}
		} catch (JSONException e) {
			// Text that is not a JSON object ends the same way as a code other than 200.
			e.printStackTrace();
			
			finish();
			
			if (CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
				CrunchyRollHelper.getInstance().getCRSignInCallback().onError();
			}
		}
	}
}
