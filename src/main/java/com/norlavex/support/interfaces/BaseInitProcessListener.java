package com.norlavex.support.interfaces;

/**
 * EglsBase初始化結果: 0 成功, 2 無法繼續.
 */
public interface BaseInitProcessListener {

	void onInitProcess(int result);
}
