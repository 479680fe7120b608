/*
 * Starts Tencent Bugly crash reporting from the app's manifest metadata, and then lets callers tag
 * reports with a user id and a scene id. initApplication reads the enable flag, app id, debug
 * flag, channel and report delay into the single instance's fields. Only with a non-empty app id
 * does it call CrashReport.initCrashReport and set the ready flag. setUserSceneId and setUserId
 * check that flag, so they have no effect until initialisation has succeeded.
 */
package com.norlavex.support.tencent;

import android.app.Application;
import android.content.Context;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class TencentBuglyHelper {
	/**
	 * These result codes appear only in the debug log lines written by initApplication.
	 */
	private static final int RESULT_INIT_BUGLY_SUCCESS = 0;
	private static final int RESULT_INIT_BUGLY_WITHOUT_APPID = 1;
	private static final int RESULT_INIT_BUGLY_WITHOUT_ENABLE = 3;
	private static final int RESULT_INIT_BUGLY_WITHOUT_SECRET = 2;

	private static TencentBuglyHelper instance;
    private boolean isEnable = false;

	private boolean checkState = false;

	private String buglyAppId = null;
	private boolean buglyDebug = false;
	private String buglyChannel = null;
	/**
	 * Report delay in seconds, as read from metadata. It is converted to milliseconds before it is
	 * passed to the strategy.
	 */
	private float buglyReportDelay = 0.0f;

	private TencentBuglyHelper() {
	}

	public static synchronized TencentBuglyHelper getInstance() {
		if (instance == null) {
			instance = new TencentBuglyHelper();
		}
		return instance;
	}

	public boolean isReady() {
		return checkState;
	}

	public boolean isDebug() {
		return buglyDebug;
	}

    public void initApplication(Application application){
        isEnable = AppUtil.getAppMeta(application).getBoolean("tencent_bugly_enable", false);

        if (isEnable) {
	        buglyAppId = AppUtil.getAppMeta(application).getString("tencent_bugly_app_id", "");
	        buglyDebug = AppUtil.getAppMeta(application).getBoolean("tencent_bugly_debug", false);
	        buglyChannel = AppUtil.getAppMeta(application).getString("tencent_bugly_channel", "EGLS");
	        // The delay is stored as a metadata string and parsed here. A non-numeric value makes
	        // Float.parseFloat throw NumberFormatException out of initApplication, before
	        // checkState is set.
	        buglyReportDelay = Float.parseFloat(AppUtil.getAppMeta(application).getString("tencent_bugly_report_delay", "0.0"));

	        if (FormatUtil.isEmpty(buglyAppId)) {
	            checkState = false;
	            LogUtil.debug("TencentBuglyHelper -> initApplication(" + buglyAppId + "):" + RESULT_INIT_BUGLY_WITHOUT_APPID);
	        } else {
	            // bugly 参数设定
	            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application.getApplicationContext());
	            // 设置app运营渠道
	            strategy.setAppChannel(buglyChannel);
	            // 设置Bugly上报延时时间
	            if (buglyReportDelay > 0.0f) {
	                // Converts seconds to milliseconds: a metadata value of "2.5" gives 2500. A
	                // zero or negative value leaves the strategy's delay unset.
	                strategy.setAppReportDelay((long) (buglyReportDelay * 1000.0f));
	            }

	            CrashReport.initCrashReport(application.getApplicationContext(), buglyAppId, buglyDebug, strategy);
	            checkState = true;

	            LogUtil.debug("TencentBuglyHelper -> initApplication(" + buglyAppId + "):" + RESULT_INIT_BUGLY_SUCCESS);
	        }
        }else{
            // On a first call with Bugly disabled, buglyAppId has never been assigned, so this
            // line logs null as the id.
            LogUtil.debug("TencentBuglyHelper -> initApplication(" + buglyAppId + "):" + RESULT_INIT_BUGLY_WITHOUT_ENABLE);
        }
    }

	/**
	 * Both setters do nothing, without logging, until initApplication has initialised Bugly.
	 */
	public void setUserSceneId(Context context, int sceneId) {
		if (isReady()) {
			LogUtil.debug("TencentBuglyHelper -> setUserSceneId(" + sceneId + ")");
			CrashReport.setUserSceneTag(context, sceneId);
		}
	}

	public void setUserId(Context context, String userId) {
		if (isReady()) {
			LogUtil.debug("TencentBuglyHelper -> setUserId(" + userId + ")");
			CrashReport.setUserId(context, userId);
		}
	}
}
