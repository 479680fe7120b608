/*
 * Reads the Twitter app key, secret and optional callback URL from manifest meta-data and marks
 * the helper ready only when the key and the secret are both non-empty. checkState must run before
 * any share call, because the share methods do nothing while it is false. Each share call first
 * initializes TwitterSDK, which happens once per instance with a listener that ignores post
 * results. It then turns empty text fields into "" and hands the values to TwitterSDK.post.
 * Exceptions are printed and swallowed, so callers get no result.
 */
package com.norlavex.support.twitter;

import android.app.Activity;
import android.text.TextUtils;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.twitter.OnTwitterPostListener;
import com.twitter.TwitterSDK;

/**
 * Twitter帮助类
 */
public class TwitterHelper {

    /**
     * 结果码表
     */
    private final static int RESULT_INIT_TWITTER_SUCCESS = 0;
    /**
     * These result codes are only written to the debug log and are never returned to the caller.
     */
    private final static int RESULT_INIT_TWITTER_WITHOUT_APPKEY = 1;
    private final static int RESULT_INIT_TWITTER_WITHOUT_SECRET = 2;
    private final static int RESULT_INIT_TWITTER_WITHOUT_APP = 3;

    private static TwitterHelper instance;

    private boolean checkState;
    /**
     * Also serves as the initialized marker: once non-null, initTwitter skips sdkInitialize. Keys
     * re-read by a later checkState therefore do not reach the SDK.
     */
    private OnTwitterPostListener mOnTwitterPostListener;
    private String mTwitterAppKey;
    private String mTwitterAppSecret;
    private String mTwitterCallbackUrl;

    private TwitterHelper() {
        this.mOnTwitterPostListener = null;
        this.mTwitterAppKey = null;
        this.mTwitterAppSecret = null;
        this.mTwitterCallbackUrl = null;
        this.checkState = false;
    }

    /**
     * Synchronized so that concurrent first calls get the same instance.
     */
    public static synchronized TwitterHelper getInstance() {
        if (instance == null) {
            instance = new TwitterHelper();
        }
        return instance;
    }

    /**
     * 检查Twitter的状态
     */
    public void checkState(Activity activity) {
        int resultCode;
        mTwitterAppKey = AppUtil.getAppMeta(activity).getString("twitter_app_key", null);
        // A missing key stops here before the secret is read, and fields from an earlier call keep
        // their values; only checkState is reset to false.
        if (TextUtils.isEmpty(mTwitterAppKey)) {
            resultCode = RESULT_INIT_TWITTER_WITHOUT_APPKEY;
            LogUtil.debug("TwitterHelper -> checkState():resultCode = " + resultCode);
            checkState = false;
            return;
        }
        mTwitterAppSecret = AppUtil.getAppMeta(activity).getString("twitter_app_secret", null);
        if (TextUtils.isEmpty(mTwitterAppSecret)) {
            resultCode = RESULT_INIT_TWITTER_WITHOUT_SECRET;
            LogUtil.debug("TwitterHelper -> checkState():resultCode = " + resultCode);
            checkState = false;
            return;
        }
        // The callback URL is optional and defaults to "", so it never blocks readiness.
        mTwitterCallbackUrl = AppUtil.getAppMeta(activity).getString("twitter_callback_url", "");
        resultCode = RESULT_INIT_TWITTER_SUCCESS;
        LogUtil.debug("TwitterHelper -> checkState():resultCode = " + resultCode);
        checkState = true;
    }

    /**
     * 推特是否准备好
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * 发送文本
     */
    public void shareText(Activity activity, String comment, String imagePath) {
        if (isReady()) {
            try {
                initTwitter(activity, mTwitterAppKey, mTwitterAppSecret, mTwitterCallbackUrl);
                comment = FormatUtil.isEmpty(comment) ? "" : comment;
                imagePath = FormatUtil.isEmpty(imagePath) ? "" : imagePath;
                // A plain text post passes null for both the tag and the URL.
                String tag = null;
                String url = null;
                TwitterSDK.post(comment, tag, imagePath, url);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 发送图片
     */
    public void shareImage(Activity activity, String comment, String tag, String imagePath) {
        if (isReady()) {
            try {
                initTwitter(activity, mTwitterAppKey, mTwitterAppSecret, mTwitterCallbackUrl);
                comment = FormatUtil.isEmpty(comment) ? "" : comment;
                tag = FormatUtil.isEmpty(tag) ? "" : tag;
                String url = null;
                // An image is required here. An empty path returns without posting, but
                // initTwitter has already run at this point.
                if (FormatUtil.isEmpty(imagePath)) {
                    return;
                }
                TwitterSDK.post(comment, tag, imagePath, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 分享链接
     */
    public void shareLink(Activity activity, String comment, String title, String url, String imagePath) {
        if (isReady()) {
            try {
                initTwitter(activity, mTwitterAppKey, mTwitterAppSecret, mTwitterCallbackUrl);
                comment = FormatUtil.isEmpty(comment) ? "" : comment;
                title = FormatUtil.isEmpty(title) ? "" : title;
                url = FormatUtil.isEmpty(url) ? "" : url;
                if (FormatUtil.isEmpty(imagePath)) {
                    return;
                }
                // The title is passed in the tag position, and an empty URL is sent as "".
                TwitterSDK.post(comment, title, imagePath, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化推特
     */
    private void initTwitter(Activity activity, String key, String secret, String url) {
        // Skips initialization after the first successful call, which keeps sdkInitialize to one
        // call per helper instance.
        if (mOnTwitterPostListener == null) {
            mOnTwitterPostListener = new OnTwitterPostListener() {

                @Override
                public void onPost(int code, String msg) {
                    // 发送结果不做处理
                }
            };
            TwitterSDK.sdkInitialize(activity, key, secret, url, mOnTwitterPostListener);
        }
    }

}
