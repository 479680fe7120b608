// Stand-in for QQ Connect's IUiListener (com.tencent.tauth:qqopensdk, not served; the 3-method form the code overrides).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError uiError);

	void onCancel();
}
