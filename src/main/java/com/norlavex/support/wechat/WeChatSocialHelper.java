/*
 * Wraps the WeChat open SDK for one process-wide helper that signs users in, exchanges an
 * authorization code for a token, reads the user's profile, and shares text, images, music, video
 * and web links. Callers first run checkState so the app id and secret are checked; most entry
 * points then do nothing while isReady is false. Each call that takes an activity lazily creates
 * and registers the shared IWXAPI, then confirms WeChat is installed before sending a request. The
 * login and share callbacks are kept in fields so other code can fetch them through the getters
 * once WeChat answers. The token and profile lookups make HTTP calls on new threads and report
 * through their own callback interfaces.
 */
package com.norlavex.support.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.NetUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONObject;

/**
 * Social Helper Class of WeChat
 */
public class WeChatSocialHelper {
    /**
     * The private synchronous initialize result of the single case
     */
    private static final int RESULT_INIT_WECHAT_SUCCESS = 0;          // The initialization of WeChat is successful
    /**
     * checkState only ever logs codes 0, 1 or 2, and only as debug text; none of these codes is
     * returned to callers.
     */
    private static final int RESULT_INIT_WECHAT_WITHOUT_APPID = 1;    // Initialization failure prompt No WeChat AppId
    private static final int RESULT_INIT_WECHAT_WITHOUT_SECRET = 2;   // Initialization failure prompt No WeChat AppSecret
    private static final int RESULT_INIT_WECHAT_WITHOUT_APP = 3;      // Initialization failure prompt not installed WeChat

    /**
     * Stays 0 until initWeChat first runs, after which it is 150; the image, file and link shares
     * scale their thumbnails to a THUMB_SIZE by THUMB_SIZE square.
     */
    private int THUMB_SIZE;                 // Thumbnail cut pixel size

    /**
     * Written only by checkState and read through isReady; while false, login, token, profile,
     * text, image and link requests all return without doing anything or invoking a callback.
     */
    private boolean checkState;             // Detection status

    /**
     * Null until initWeChat runs while ready, then reused for every later request;
     * checkInstallation reports false while it is null.
     */
    private IWXAPI mIWXAPI;                 // WeChat API Callback Core Class

    /**
     * Replaced on every login that gets past the ready check, so only the most recent request's
     * callback can be reached through the getter.
     */
    private WeChatSignInCallback mWeChatSignInCallback = null;          // WeChat Landing Callback
    /**
     * Overwritten only by shares that confirm WeChat is installed; the music and video shares
     * never set it, so an earlier share's callback stays in place.
     */
    private WeChatShareCallback mWeChatShareCallback = null;            // WeChat Share Callback

    /**
     * The single instance
     */
    private static WeChatSocialHelper instance = null;

    /**
     * Synchronized lazy creation, so every caller shares the same fields, including the API object
     * and stored callbacks.
     */
    public static synchronized WeChatSocialHelper getInstance() {
        if (instance == null) {
            instance = new WeChatSocialHelper();
        }
        return instance;
    }

    /**
     * Constructor (private static initialize once)
     */
    private WeChatSocialHelper() {
        checkState = false;
        THUMB_SIZE = 0;
    }

    /**
     * Detection status
     *
     * @param activity
     */
    public void checkState(Activity activity) {
        // The app id is checked before the secret and the first empty one decides, e.g. a set id
        // with an empty secret logs code 2 and leaves the helper not ready.
        if (TextUtils.isEmpty(Settings.wxAppId)) {
            LogUtil.debug("WeChatSocialHelper -> checkState():resultCode = "
                    + RESULT_INIT_WECHAT_WITHOUT_APPID);
            checkState = false;
        } else if (TextUtils.isEmpty(Settings.wxSecret)) {
            LogUtil.debug("WeChatSocialHelper -> checkState():resultCode = "
                    + RESULT_INIT_WECHAT_WITHOUT_SECRET);
            checkState = false;
        } else {
            LogUtil.debug("WeChatSocialHelper -> checkState():resultCode = "
                    + RESULT_INIT_WECHAT_SUCCESS);
            checkState = true;
        }
    }

    /**
     * isReady
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * WeChat Authorized Login
     *
     * @param activity
     */
    public void requestLogin(Activity activity, WeChatSignInCallback callback) {
        // When not ready, nothing happens and the callback is neither stored nor invoked.
        if (isReady()) {
            // Must run before checkInstallation, which reports false while the API object is still
            // null.
            initWeChat(activity);
            // Stored before the install check so that the not-installed branch can call onCancel
            // on it.
            mWeChatSignInCallback = callback;

            if (checkInstallation()) {
                if (activity != null) {
                    final SendAuth.Req req = new SendAuth.Req();
                    // Asks for the user-info scope, so the resulting token can be used with the
                    // profile endpoint that requestUserInfo calls.
                    req.scope = "snsapi_userinfo";
                    req.state = "egls";
                    mIWXAPI.sendReq(req);
                }
            } else {
                // A missing WeChat app is reported to the caller as a cancel rather than an error,
                // after a toast.
                LogUtil.toast(activity, activity.getString(R.string.egls_share_wx_uninstalled));
                if (this.mWeChatSignInCallback != null) {
                    this.mWeChatSignInCallback.onCancel();
                }
            }
        }
    }

    /**
     * Get user information
     * https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
     */
    public void requestUserInfo(final String accessToken, final String openId, final RequestUserInfoCallback callback) {
        if (isReady()) {
            // The request runs on a new thread, not the caller's; results come back only through
            // the callback, never as a return value.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
                        if (callback != null) {
                            // Missing token or openid skips the network and reports the same
                            // placeholders a failed lookup would.
                            callback.onResponse("", -1, "");
                        }
                    } else {
                        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId);
                        NetUtil.doGet(0, url, new NetUtil.OnResponseCallback() {
                            @Override
                            public void onResponse(int requestCode, int resultCode, String result, String errorMessage) {
                                // These defaults survive any failure: a non-200 status or bad JSON
                                // yields ("", -1, ""), and if parsing stops part way the fields
                                // read so far are kept, e.g. a present nickname with no sex key
                                // gives (nickname, -1, "").
                                int sex = -1;
                                String nickName = "";
                                String headUrl = "";
                                if (resultCode == 200) {
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        nickName = object.getString("nickname");
                                        // Going through toString before parseInt accepts sex as
                                        // either a JSON number or a numeric string, e.g. 1 or "1"
                                        // both become 1.
                                        sex = Integer.parseInt(object.get("sex").toString());
                                        headUrl = object.getString("headimgurl");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (callback != null) {
                                    // Called whether or not the lookup succeeded, so callers must
                                    // treat "" and -1 as the failure signal.
                                    callback.onResponse(nickName, sex, headUrl);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Callback of refreshing information after authorizing login with user information interface
     */
    public interface RequestUserInfoCallback {
        /**
         * Callback of getting user information
         *
         * @param nickName
         * @param sex
         * @param headUrl
         */
        void onResponse(String nickName, int sex, String headUrl);
    }

    /**
     * Get Token
     */
    public void requestAccessToken(final String code, final RequestAccessTokenCallback callback) {
        // Exchanges an authorization code for an access token and openid using the
        // authorization_code grant; like the profile lookup it is skipped entirely when not ready.
        if (isReady()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The secret from Settings travels in the query string together with the app
                    // id and the caller's code.
                    String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                            + "appid=" + Settings.wxAppId
                            + "&secret=" + Settings.wxSecret
                            + "&code=" + code
                            + "&grant_type=authorization_code";

                    NetUtil.doGet(0, url, new NetUtil.OnResponseCallback() {
                        @Override
                        public void onResponse(int requestCode, int resultCode, String result, String errorMessage) {
                            // Both stay null on a non-200 status or unparsable body; a body with
                            // openid but no access_token yields (null, openId), because getString
                            // throws on the missing key after openid is set.
                            String openId = null;
                            String accessToken = null;
                            if (resultCode == 200) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    openId = object.getString("openid").trim();
                                    accessToken = object.getString("access_token").trim();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (callback != null) {
                                // Argument order is token first, then openid, the reverse of the
                                // order they are parsed.
                                callback.onResponse(accessToken, openId);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Callback method that refreshes the information interface after Access Token
     */
    public interface RequestAccessTokenCallback {
        /**
         * Obtaining the Access Token Callback
         *
         * @param accessToken
         * @param openId
         */
        void onResponse(String accessToken, String openId);
    }

    /**
     * WeChat Text Sharing
     *
     * @param activity
     * @param text
     */
    public void shareText(Activity activity, String text, boolean isTimelineCb, WeChatShareCallback callback) {
        LogUtil.debug("WeChatSocialHelper -> shareText():text = " + text);
        LogUtil.debug("WeChatSocialHelper -> shareText():isTimelineCb = " + isTimelineCb);

        if (isReady()) {
            // Empty text returns without storing the callback or showing any message.
            if (FormatUtil.isEmpty(text))
                return;

            initWeChat(activity);

            if (checkInstallation()) {
                // Set only after WeChat is confirmed installed; on the not-installed path the
                // previous callback is left in place and the new one is never called.
                mWeChatShareCallback = callback;

                WXTextObject textObj = new WXTextObject();
                textObj.text = text;

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = text;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Tags the request with its kind plus the current millisecond count, e.g. "text"
                // and 1234 give "text1234".
                req.transaction = buildTransaction("text");
                req.message = msg;
                // The flag picks between posting to the timeline and sending to a chat session.
                req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                mIWXAPI.sendReq(req);
            } else {
                LogUtil.toast(activity, activity.getString(R.string.egls_share_wx_uninstalled));
            }
        }
    }

    /**
     * WeChat Picture Sharing
     *
     * @param activity
     * @param bitmap   Attention to avoid excessive picture
     */
    public void shareImage(Activity activity, Bitmap bitmap, boolean isTimelineCb, WeChatShareCallback callback) {
        LogUtil.debug("WeChatSocialHelper -> shareImage():bitmap = " + bitmap);
        LogUtil.debug("WeChatSocialHelper -> shareImage():isTimelineCb = " + isTimelineCb);

        if (isReady()) {
            // A null bitmap returns silently, before the API is set up.
            if (bitmap == null)
                return;

            initWeChat(activity);

            if (checkInstallation()) {
                mWeChatShareCallback = callback;

                WXImageObject imgObj = new WXImageObject(bitmap);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                // The thumbnail is scaled from the bitmap before it is recycled, because a
                // recycled bitmap can no longer be read.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                // The caller's bitmap is recycled here, so callers must not draw or reuse it after
                // this call.
                bitmap.recycle();
                msg.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                mIWXAPI.sendReq(req);
            } else {
                LogUtil.toast(activity, activity.getString(R.string.egls_share_wx_uninstalled));
            }
        }
    }

    /**
     * WeChat Image Sharing
     *
     * @param imageFilePath Attention to avoid excessive picture
     */
    public void shareImage(Activity activity, String imageFilePath, boolean isTimelineCb, WeChatShareCallback callback) {
        LogUtil.debug("WeChatSocialHelper -> shareImage():imageFilePath = " + imageFilePath);
        LogUtil.debug("WeChatSocialHelper -> shareImage():isTimelineCb = " + isTimelineCb);

        if (isReady()) {
            if (FormatUtil.isEmpty(imageFilePath))
                return;

            File file = new File(imageFilePath);
            // A missing path or a directory returns silently without any toast or callback.
            if (file.exists() && file.isFile()) {

                initWeChat(activity);

                if (checkInstallation()) {
                    mWeChatShareCallback = callback;

                    WXImageObject imgObj = new WXImageObject();
                    // The full image is passed to WeChat by path; the file is decoded below only
                    // to build the thumbnail.
                    imgObj.setImagePath(imageFilePath);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    Bitmap bmp = BitmapFactory.decodeFile(imageFilePath);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    // The decoded full-size bitmap is used only for the thumbnail and is released
                    // once the scaled copy exists.
                    bmp.recycle();
                    msg.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                    mIWXAPI.sendReq(req);
                } else {
                    LogUtil.toast(activity, activity.getString(R.string.egls_share_wx_uninstalled));
                }
            }
        }
    }

    /**
     * WeChat Music Sharing URL Music Object
     *
     * @param title
     * @param text
     * @param thumbBmp
     * @param musicUrl
     * @param isTimelineCb
     */
    public void shareSound(String title, String text, Bitmap thumbBmp, String musicUrl, boolean isLowBand, boolean isTimelineCb) {
        // No activity here: WeChat must have been set up by a login or another share first
        if (!checkInstallation())
            return;

        // The two branches differ only in which URL field receives musicUrl; a thumbnail is
        // attached in both cases.
        if (isLowBand) {
            WXMusicObject musicObj = new WXMusicObject();
            musicObj.musicLowBandUrl = musicUrl;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = musicObj;
            msg.title = title;
            msg.description = text;
            msg.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            mIWXAPI.sendReq(req);
        } else {
            WXMusicObject musicObj = new WXMusicObject();
            musicObj.musicUrl = musicUrl;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = musicObj;
            msg.title = title;
            msg.description = text;
            msg.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            mIWXAPI.sendReq(req);
        }
    }

    /**
     * WeChat Video Sharing URL Video Objects
     *
     * @param title
     * @param text
     * @param thumbBmp
     * @param videoUrl
     * @param isTimelineCb
     */
    public void shareVideo(String title, String text, Bitmap thumbBmp, String videoUrl, boolean isLowBand, boolean isTimelineCb) {
        // No activity here: WeChat must have been set up by a login or another share first
        if (!checkInstallation())
            return;

        // The low-band branch sends no thumbnail, while the normal branch attaches thumbBmp as
        // thumbData.
        if (isLowBand) {
            WXVideoObject videoObj = new WXVideoObject();
            videoObj.videoLowBandUrl = videoUrl;

            WXMediaMessage msg = new WXMediaMessage(videoObj);
            msg.title = title;
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("video");
            req.message = msg;
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            mIWXAPI.sendReq(req);
        } else {
            WXVideoObject videoObj = new WXVideoObject();
            videoObj.videoUrl = videoUrl;

            WXMediaMessage msg = new WXMediaMessage(videoObj);
            msg.title = title;
            msg.description = text;
            msg.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("video");
            req.message = msg;
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            mIWXAPI.sendReq(req);
        }
    }

    /**
     * WeChat Web Link Sharing
     *
     * @param activity
     * @param title
     * @param text
     * @param imageFilePath Thumbnail image, the app icon is used when empty
     * @param url
     * @param isTimelineCb
     */
    public void shareLink(Activity activity,
                             String title,
                             String text,
                             String imageFilePath,
                             String url,
                             boolean isTimelineCb,
                             WeChatShareCallback callback)
    {
        LogUtil.debug("WeChatSocialHelper -> shareLink():title = " + title);
        LogUtil.debug("WeChatSocialHelper -> shareLink():text = " + text);
        LogUtil.debug("WeChatSocialHelper -> shareLink():imageFilePath = " + imageFilePath);
        LogUtil.debug("WeChatSocialHelper -> shareLink():url = " + url);
        LogUtil.debug("WeChatSocialHelper -> shareLink():isTimelineCb = " + isTimelineCb);

        // Title and text are reduced to empty strings rather than rejected, whereas an empty url
        // ends the call below.
        if (FormatUtil.isEmpty(title))
            title = "";
        if (FormatUtil.isEmpty(text))
            text = "";
        if (!isReady() || FormatUtil.isEmpty(url))
            return;

        initWeChat(activity);
        // Unlike the other shares, this reports the missing app and returns early instead of
        // nesting the send inside an if.
        if (!checkInstallation()) {
            LogUtil.toast(activity, activity.getString(R.string.egls_share_wx_uninstalled));
            return;
        }
        mWeChatShareCallback = callback;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = text;

        Bitmap thumbBitmap = null;
        // With no image path the app icon from Settings becomes the thumbnail source; otherwise
        // the file at the path is decoded.
        if (FormatUtil.isEmpty(imageFilePath)) {
            thumbBitmap = ImageUtil.drawableToBitmap(Settings.appIconDrawable);
        } else {
            thumbBitmap = BitmapFactory.decodeFile(imageFilePath);
        }

        // Scaled to THUMB_SIZE, which is 150 here because initWeChat ran above.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbBitmap, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = ImageUtil.bitmapToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        mIWXAPI.sendReq(req);

        // The source bitmap is freed only after the request has been sent, since by then its
        // scaled bytes are already in thumbData.
        thumbBitmap.recycle();
    }

    /**
     * GET - IWXAPI
     *
     * @return
     */
    public IWXAPI getIWXAPI() {
        // Null until a login or an activity-taking share has run while ready.
        return mIWXAPI;
    }

    /**
     * GET - WeChatSignInCallback
     *
     * @return
     */
    public WeChatSignInCallback getWeChatSignInCallback() {
        // Holds the callback of the latest login request, or null if none has been made.
        return mWeChatSignInCallback;
    }

    /**
     * GET - WeChatShareCallback
     *
     * @return
     */
    public WeChatShareCallback getWeChatShareCallback() {
        // Holds the callback of the latest share that passed its install check, or null.
        return mWeChatShareCallback;
    }

    /**
     * Check for installation
     *
     * @return
     */
    private boolean checkInstallation() {
        // Reports false before initialization even when WeChat is installed, so every path that
        // sends a request calls initWeChat first.
        return mIWXAPI != null ? mIWXAPI.isWXAppInstalled() : false;
    }

    /**
     * Initialization
     */
    private void initWeChat(Activity activity) {
        // Does nothing while not ready, leaving the API object null and THUMB_SIZE unchanged.
        if (isReady()) {
            if (mIWXAPI == null) {
                // Created and registered with the app id only once; later activities passed in do
                // not replace it.
                mIWXAPI = WXAPIFactory.createWXAPI(activity, Settings.wxAppId);
                mIWXAPI.registerApp(Settings.wxAppId);
            }

            // Whatever its earlier value, THUMB_SIZE ends at 150 after every call.
            THUMB_SIZE = 0;
            if (THUMB_SIZE == 0) {
                THUMB_SIZE = 150;
            }
        }
    }

    private String buildTransaction(final String type) {
        // A null type gives just the millisecond count, e.g. "1234" instead of "img1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * WeChat Landing Callback
     */
    public interface WeChatSignInCallback {
        /**
         * Authorize login successfully
         *
         * @param code
         */
        void onSuccess(String code);

        /**
         * Cancel authorization login
         */
        void onCancel();

        /**
         * Authorized login errors
         *
         * @param errCode
         * @param message
         */
        void onError(int errCode, String message);
    }

    /**
     * WeChat Share Callback
     */
    public interface WeChatShareCallback {
        /**
         * Share success notification
         */
        void onSuccess();

        /**
         * Cancel Sharing
         */
        void onCancel();

        /**
         * Share error
         *
         * @param errCode
         * @param message
         */
        void onError(int errCode, String message);
    }

}
