/*
 * Button handler for DialogUtil; which is the pressed DialogInterface button constant.
 */
package com.norlavex.support.interfaces;

import android.content.DialogInterface;

/**
 * 對話框按鈕回調, 由實作者自行 dismiss.
 */
public interface OnDialogCallback {

	void dialogCallBack(DialogInterface dialog, int which);
}
