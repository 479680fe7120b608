/*
 * Holds the uid and token of the current login in a lazily created singleton; setUserInfo replaces
 * both together, and both read null until it is first called.
 */
package com.alnenor.sdk.game;

/**
 * 缓存当前登录的 uid 与 token（仅内存，不跨启动保存）。
 */
public class UserInfoManager {
	private static UserInfoManager instance;
	private String uid;
	private String token;

	public static synchronized UserInfoManager inst() {
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}

	public void setUserInfo(String uid, String token) {
		this.uid = uid;
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
