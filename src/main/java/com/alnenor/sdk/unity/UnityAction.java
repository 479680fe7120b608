package com.alnenor.sdk.unity;

/**
 * Unity 端接收消息的方法名：name() 即 C# 方法名。
 */
public enum UnityAction {
	LoginSuccess, ChangeAccount, PaySuccess, PayFail, FinishSuccess, NewHeadUpload, ShareSuccess, AvPlaySuccess, LogOut, GameExit
}
