package com.norlavex.support.base;

/**
 * SDK常量.
 */
public final class Constants {

	private Constants() {

	}

	/**
	 * SDK類型, 以 ordinal() 傳給 EglsBase.initActivity.
	 */
	public enum SdkType {
		EGLS
	}
}
