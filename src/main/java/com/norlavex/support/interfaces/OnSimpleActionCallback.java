package com.norlavex.support.interfaces;

/**
 * 平台頁面的動作回調(登入, 綁定, 註冊, 登出), 只被保存與取回.
 */
public interface OnSimpleActionCallback {
}
