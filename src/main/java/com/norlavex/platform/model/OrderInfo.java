/*
 * Holds one player's login and game-role details as plain fields: identity and token strings for
 * the platform and the channel, server and role identifiers, and integer levels and a balance. The
 * object is Serializable, so all of these fields are written together when it is serialized. Four
 * setters can store an encoded form of their value. getUserId substitutes an empty string for a
 * value that FormatUtil.isEmpty reports as empty. A group of boolean checks classify the account
 * by its account type string.
 */
package com.norlavex.platform.model;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.io.Serializable;

/**
 * Account record. Setters with an isEnCode flag store AppUtil.enCode of the value when the flag is
 * true and the raw value otherwise. Getters return the stored form, so a caller cannot tell later
 * which one was used.
 */
public class OrderInfo implements Serializable {

    /**
     * All strings start null, and every getter below except getUserId returns its field as stored,
     * so it yields null until the matching setter runs.
     */
    private String loginType;
    private String channelUid;
    private String accountType;
    private String mobile;
    private String userId;
    private String userAccount;
    private String eglsAccount;
    private String userPassword;
    private String mail;
    private String channelToken;
    private String eglsToken;
    private String nickName;
    private String eglsUid;
    private String serverId;
    private String roleName;
    private String roleId;
    private String serverName;

    private int vipLevel;
    private int roleLevel;
    private int roleBalance;
    private int flags = 0;


    /**
     * Returns the raw code string that the is-checks below compare against.
     */
    public String getAccountType() {
        return accountType;
    }

    /**
     * roleLevel, vipLevel and roleBalance stay 0 until set.
     */
    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * Example: setUserAccount("abc", false) stores "abc" exactly. With true, the stored value is
     * whatever AppUtil.enCode returns for "abc", and getUserAccount later returns that value.
     */
    public void setUserAccount(String userAccount, boolean isEnCode) {
        this.userAccount = isEnCode ? AppUtil.enCode(userAccount) : userAccount;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setRoleBalance(int roleBalance) {
        this.roleBalance = roleBalance;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * getUserPassword returns exactly what was stored here, and no method in this class reverses
     * the encoding, so the plain value cannot be read back after encoding.
     */
    public void setUserPassword(String userPassword, boolean isEnCode) {
        this.userPassword = isEnCode ? AppUtil.enCode(userPassword) : userPassword;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Unlike userAccount, this account string has no encode flag and is always stored as given.
     */
    public void setEglsAccount(String eglsAccount) {
        this.eglsAccount = eglsAccount;
    }

    /**
     * Mobile and mail follow the same rule as the account and password, and each call overwrites
     * the earlier stored form.
     */
    public void setMobile(String mobile, boolean isEnCode) {
        this.mobile = isEnCode ? AppUtil.enCode(mobile) : mobile;
    }

    public String getEglsAccount() {
        return eglsAccount;
    }

    public void setEglsUid(String eglsUid) {
        this.eglsUid = eglsUid;
    }

    public void setMail(String mail, boolean isEnCode) {
        this.mail = isEnCode ? AppUtil.enCode(mail) : mail;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getEglsUid() {
        return eglsUid;
    }

    public void setEglsToken(String eglsToken) {
        this.eglsToken = eglsToken;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getEglsToken() {
        return eglsToken;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getMail() {
        return mail;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * When FormatUtil.isEmpty reports the stored value empty, callers get "" instead, so string
     * concatenation with the result does not produce the text "null" for an unset id.
     */
    public String getUserId() {
        return FormatUtil.isEmpty(userId) ? "" : userId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * The account type checks compare exact strings, "0" to "6". The account type must be set
     * first, because equals is called on it and a null account type throws NullPointerException.
     * Any other value, such as "00" or " 0", matches none of the checks.
     */
    public boolean isGuest() {
        return accountType.equals("0");
    }

    /**
     * Each code is checked on its own, so for any value from "0" to "6" exactly one check is true,
     * and for any other value all of them are false.
     */
    public boolean isEgls() {
        return accountType.equals("1");
    }

    public boolean isWeChat() {
        return accountType.equals("4");
    }

    public boolean isQQ() {
        return accountType.equals("5");
    }

    /**
     * The code numbers do not follow the order of the methods: "2" and "3" are tested here and
     * below, after "4" and "5" above.
     */
    public boolean isGoogle(){
        return accountType.equals("2");
    }

    public boolean isFacebook(){
        return accountType.equals("3");
    }

    public boolean isCrunchyroll(){
        return accountType.equals("6");
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }
}
