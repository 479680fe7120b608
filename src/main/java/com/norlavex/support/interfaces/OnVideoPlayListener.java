/*
 * Receives EglsVideoView status codes, such as -1 error and 5 completion.
 */
package com.norlavex.support.interfaces;

/**
 * 影片播放狀態, -2 表示略過.
 */
public interface OnVideoPlayListener {

	void onStatus(int code);
}
