package com.norlavex.support.line;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norlavex.support.R;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.io.File;
import java.net.URLEncoder;

/**
 * LINE 공유 기능관리를 담당한다. <br>
 * 1. {@link #shareText(Activity, String, LINEShareCallback)} - 텍스트 공유<br>
 * 2. {@link #shareLink(Activity, String, LINEShareCallback)} - 웹 링크 공유<br>
 * 3. {@link #shareImage(Activity, String, LINEShareCallback)} - 이미지 공유<br>
 */
public class LINEHelper {
    private static final int RESULT_INIT_LINE_SUCCESS = 0; /* LINE초기화성공 */
    private static final int RESULT_INIT_LINE_WITHOUT_APPID = 1;
    private static final int RESULT_INIT_LINE_WITHOUT_SECRET = 2;
    private static final int RESULT_INIT_LINE_WITHOUT_APP = 3;

    /**
     * Within this class only onSuccess is ever invoked. onCancel and onError are never called
     * here.
     */
    public interface LINEShareCallback {
        void onSuccess();

        void onCancel();

        void onError(int externalErrorCode, String externalErrorMessage);
    }

    /**
     * Holds the listener from the most recent share call that reached LINE. Each such call
     * overwrites it.
     */
    private LINEShareCallback mLINEShareCallback = null;
    private boolean checkState = false;
    private static LINEHelper instance = null;

    private LINEHelper() {
    }

    public static synchronized LINEHelper getInstance() {
        if (instance == null) {
            instance = new LINEHelper();
        }
        return instance;
    }

    /**
     * SDK초기화상태를 확인한다.
     *
     * @param activity
     */
    public void checkState(Activity activity) {
        // Marks the helper ready unconditionally; the activity argument is not used. Until this
        // runs, every share method returns silently.
        LogUtil.debug("LINEHelper -> checkState():" + "resultCode = " + RESULT_INIT_LINE_SUCCESS);
        checkState = true;
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * 텍스트 정보를 공유한다. <br>
     * LINE이 설치되지 않아 공유가 불가능한 경우, 해당 인터페이스는 작동하지 않는다.<br>
     * 동작 시 Line Message 화면이 실행되며, Line Message 화면이 아닌 이후 타이밍은 알 수 없다. <br>
     * 사용자가 취소한 경우 실패가 전달되지 않는다. <br>
     *
     * @param activity
     * @param text   공유할 텍스트<br>
     * @param listener
     */
    public void shareText(Activity activity, String text, final LINEShareCallback listener) {
        if (!isReady()) {
            return;
        }
        // Empty input returns without calling the listener.
        if (FormatUtil.isEmpty(text)) {
            return;
        }
        try {
            if (checkInstallation(activity)) {
                mLINEShareCallback = listener;
                // The text is percent-encoded as UTF-8 so it survives as a URI path segment; for
                // example "a b&c" becomes "a+b%26c".
                String strUrl = "line://msg/text/" + URLEncoder.encode(text, "utf-8");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                activity.startActivity(intent);
                // onSuccess fires as soon as the intent is started, before anything is sent.
                // Exceptions thrown by startActivity are caught below and reach no callback.
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onSuccess();
                }
            } else {
                // When LINE is not installed, only a toast is shown; the listener is neither
                // stored nor called.
                LogUtil.toast(activity, activity.getString(R.string.egls_share_ln_uninstalled));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 웹 링크를 공유한다. <br>
     * LINE이 설치되지 않아 공유가 불가능한 경우, 해당 인터페이스는 작동하지 않는다.<br>
     * 동작시 Line Message화면이 실행되며, Line Message 화면이 아닌 이후 타이밍은 알 수 없다. <br>
     * 사용자가 취소한 경우 실패가 전달되지 않는다. <br>
     *
     * @param activity
     * @param link   공유할 링크<br>
     * @param listener
     */
    public void shareLink(Activity activity, String link, final LINEShareCallback listener) {
        if (!isReady()) {
            return;
        }
        if (FormatUtil.isEmpty(link)) {
            return;
        }
        try {
            if (checkInstallation(activity)) {
                mLINEShareCallback = listener;
                // A link goes through the same text URI as shareText, so it arrives in LINE as
                // message text.
                String strUrl = "line://msg/text/" + URLEncoder.encode(link, "utf-8");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                activity.startActivity(intent);
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onSuccess();
                }
            } else {
                LogUtil.toast(activity, activity.getString(R.string.egls_share_ln_uninstalled));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 이미지 정보를 공유한다. <br>
     * LINE이 설치되지 않아 공유가 불가능한 경우, 해당 인터페이스는 작동하지 않는다.<br>
     * 동작시 Line Message화면이 실행되며, Line Message 화면이 아닌 이후 타이밍은 알 수 없다. <br>
     * 사용자가 취소한 경우 실패가 전달되지 않는다. <br>
     *
     * @param activity
     * @param imageFilePath   이미지 파일 경로<br>
     * @param listener
     */
    public void shareImage(Activity activity, String imageFilePath, final LINEShareCallback listener) {
        if (!isReady()) {
            return;
        }
        if (FormatUtil.isEmpty(imageFilePath)) {
            return;
        }

        // A missing path, or a path that points to a directory, returns without any callback.
        if (new File(imageFilePath).exists() == false || new File(imageFilePath).isFile() == false) {
            return;
        }
        try {
            if (checkInstallation(activity)) {
                mLINEShareCallback = listener;
                String strUrl = "line://msg/image/" + imageFilePath;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(strUrl));
                activity.startActivity(intent);
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onSuccess();
                }
            } else {
                LogUtil.toast(activity, activity.getString(R.string.egls_share_ln_uninstalled));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LINE counts as installed only if the package manager can resolve its package name;
     * NameNotFoundException means it is absent.
     */
    private boolean checkInstallation(Activity activity) {
        PackageInfo appInfo = null;
        String packageName = "jp.naver.line.android";
        try {
            appInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return appInfo != null ? true : false;
    }
}
