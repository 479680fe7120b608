/*
 * Sets up a WebView for pages run alongside the game. Every constructor runs init, which installs
 * the URL client and exposes EglsBase.gameActivity to page scripts as EGLSH5Interface. init also
 * turns on JavaScript, DOM storage, caching and zoom, and replaces JavaScript alerts with a native
 * dialog. Link clicks go through mWebViewClient, which keeps same-host navigation in this view and
 * sends the rest to an external activity.
 */
package com.norlavex.support.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.support.R;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsWatcher;

public class EglsWebView extends WebView {
    private WebSettings mWebSettings;

    public EglsWebView(Context context) {
        super(context);
        init(context);
    }

    public EglsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EglsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public EglsWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // mWebViewClient is a field initializer, which Java runs before the constructor body, so
        // it is already set here even though it is declared below.
        setWebViewClient(mWebViewClient);
        addJavascriptInterface(EglsBase.gameActivity, "EGLSH5Interface");
        mWebSettings = getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setAllowFileAccess(true);//设置可以访问文件
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局
        mWebSettings.setSupportZoom(true);//支持缩放
        mWebSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        mWebSettings.setUseWideViewPort(true);//扩大比例的缩放
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setAppCacheEnabled(true);//启用应用缓存
        mWebSettings.setDomStorageEnabled(true);//设置DOM storage
        mWebSettings.setGeolocationEnabled(true);
        // Long.MAX_VALUE leaves the app cache without a size cap of its own.
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                EglsWatcher.getInstance().appendText("EglsPlatformHelper -> onJsAlert(" + url + "," + message + "," + result + ")");
                // The dialog is built on EglsBase.gameActivity rather than on this view's context.
                new AlertDialog.Builder(EglsBase.gameActivity)
                        .setTitle(R.string.egls_support_dialog_text_1)
                        .setMessage(message)
                        .setPositiveButton(EglsBase.gameActivity.getString(R.string.egls_support_dialog_text_2), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Because the dialog cannot be cancelled, this button is the only
                                // path to confirm(), which lets the page's script, paused on
                                // alert(), continue.
                                result.confirm();
                            }

                        })
                        .setCancelable(false)
                        .create()
                        .show();
                // Returning true tells the WebView the alert is handled here, so it shows no
                // default dialog.
                return true;
            }
        });
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links on the current page's host stay here; other sites go to a browser, away from
            // "EGLSH5Interface".
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) {
                view.loadUrl(url);
            } else {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // Returning true on both branches stops the WebView's own load, so same-host pages
            // load only through the explicit loadUrl above.
            return true;
        }
    };
}
