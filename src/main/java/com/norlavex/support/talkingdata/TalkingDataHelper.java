/*
 * Reports account identities and custom events to the TalkingData game analytics SDK, controlled
 * by the app's manifest metadata. A single, lazily created instance holds two flags. isEnable,
 * read in initApplication, makes setAccount and trackEventCustom return silently when false.
 * checkState records whether both ids were present, so that the SDK could be initialised.
 * initApplication must run before the other calls; otherwise both flags stay false and nothing is
 * sent. Each sent or refused call is echoed to the debug log and to EglsWatcher's text output.
 */
package com.norlavex.support.talkingdata;

import android.app.Application;

import com.norlavex.support.components.EglsWatcher;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Map;

public class TalkingDataHelper {
	private static TalkingDataHelper instance;

	/**
	 * Read from the metadata key talkingdata_enable. While it is false, setAccount and
	 * trackEventCustom do nothing at all, not even log.
	 */
	private boolean isEnable = false;
	/**
	 * Set to true only after TalkingDataGA.init has been called with non-empty app and channel
	 * ids. Callers see it through isReady.
	 */
	private boolean checkState = false;

	public static TalkingDataHelper getInstance() {
		if (instance == null) {
			instance = new TalkingDataHelper();
		}
		return instance;
	}

    /**
     * Reads the enable flag and both ids from app metadata, and initialises the SDK only when all
     * three allow it. When metadata disables the SDK, checkState keeps whatever value it already
     * had.
     */
    public void initApplication(Application application){
        isEnable = AppUtil.getAppMeta(application).getBoolean("talkingdata_enable", false);

        if (isEnable) {
            String tdAppId = AppUtil.getAppMeta(application).getString("talkingdata_app_id", "");
            LogUtil.debug("TalkingDataHelper -> initApplication():tdAppId = " + tdAppId);
            String tdChannelId = AppUtil.getAppMeta(application).getString("talkingdata_channel_id", "");
            LogUtil.debug("TalkingDataHelper -> initApplication():tdChannelId = " + tdChannelId);

            // Both ids must be non-empty. For example, a valid app id with an empty channel id
            // leaves checkState false, and TalkingDataGA.init is never called.
            if (!(FormatUtil.isEmpty(tdAppId) || FormatUtil.isEmpty(tdChannelId))) {
                checkState = true;
                TalkingDataGA.init(application, tdAppId, tdChannelId);
            } else {
                checkState = false;
            }
        }
    }

	private TalkingDataHelper() {
	}

	public boolean isReady() {
		return checkState;
	}

	/**
	 * Binds the account id first, then maps type "0" to ANONYMOUS and "1" through "6" to TYPE1
	 * through TYPE6. Any other type string leaves the account type unset, but the account is still
	 * registered and logged.
	 */
	public void setAccount(String type, String account) {
        if(!isEnable){
            return;
        }

		if (isReady()) {
			TDGAAccount thisAccount = TDGAAccount.setAccount(account);
			if (type.equals("0")) {
				thisAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
			} else if (type.equals("1")) {
				thisAccount.setAccountType(TDGAAccount.AccountType.TYPE1);
			} else if (type.equals("2")) {
				thisAccount.setAccountType(TDGAAccount.AccountType.TYPE2);
			} else if (type.equals("3")) {
				thisAccount.setAccountType(TDGAAccount.AccountType.TYPE3);
			} else if (type.equals("4")) {
				thisAccount.setAccountType(TDGAAccount.AccountType.TYPE4);
			} else if (type.equals("5")) {
				thisAccount.setAccountType(TDGAAccount.AccountType.TYPE5);
			} else if (type.equals("6")) {
				thisAccount.setAccountType(TDGAAccount.AccountType.TYPE6);
			}
            LogUtil.debug("TalkingDataHelper -> setAccount(" + type + "," + account +")");
            EglsWatcher.getInstance().appendText("TalkingDataHelper -> setAccount(" + type + "," + account +")");
        } else {
            LogUtil.error("TalkingDataHelper -> setAccount(" + type + "," + account + "):not ready");
            EglsWatcher.getInstance().appendText("TalkingDataHelper -> setAccount(" + type + "," + account + "):not ready");
        }
	}

	public void trackEventCustom(String eventId, Map<String, Object> parameters) {
        if(!isEnable){
            return;
        }

		if (isReady()) {
            // A null or empty map falls through to the id-only onEvent overload, so the SDK never
            // receives an empty parameter map. Each parameter is logged once per call before
            // sending.
            if (parameters != null && parameters.size() > 0) {
                for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                    LogUtil.debug("TalkingDataHelper -> trackEventCustom(" + eventId + "):" + entry.getKey() + " = " + entry.getValue());
                    EglsWatcher.getInstance().appendText("TalkingDataHelper -> trackEventCustom(" + eventId + "):" + entry.getKey() + " = " + entry.getValue());
                }
                TalkingDataGA.onEvent(eventId, parameters);
            } else {
                LogUtil.debug("TalkingDataHelper -> trackEventCustom(" + eventId + ")");
                EglsWatcher.getInstance().appendText("TalkingDataHelper -> trackEventCustom(" + eventId + ")");
                TalkingDataGA.onEvent(eventId);
            }
		} else {
            LogUtil.error("TalkingDataHelper -> trackEventCustom(" + eventId + "):not ready");
            EglsWatcher.getInstance().appendText("TalkingDataHelper -> trackEventCustom(" + eventId + "):not ready");
        }
	}
}
