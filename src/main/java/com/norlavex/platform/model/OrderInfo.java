package com.norlavex.platform.model;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.io.Serializable;

/**
 * Order record. Setters with an isEnCode flag store AppUtil.enCode of the value when the flag is
 * true and the raw value otherwise. Getters return the stored form, so a caller cannot tell later
 * which one was used.
 */
public class OrderInfo implements Serializable {

    private String orderId;
    private String currency;
    private String status;
    private String productId;
    private String userId;
    private String subject;
    private String body;
    private String extra;
    private String attach;
    private String returnUrl;
    private String notifyUrl;
    private String remark;
    private String channel;
    private String sign;
    private String partnerId;
    private String prepayId;
    private String nonce;

    private int payMethod;
    private int resultCode;
    private int retryCount;
    private int flags = 0;


    public String getStatus() {
        return status;
    }

    /**
     * resultCode, payMethod and retryCount stay 0 until set.
     */
    public void setResultCode(int code) {
        resultCode = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject(String subject, boolean isEnCode) {
        this.subject = isEnCode ? AppUtil.enCode(subject) : subject;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setExtra(String extra, boolean isEnCode) {
        this.extra = isEnCode ? AppUtil.enCode(extra) : extra;
    }

    public String getSubject() {
        return subject;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setProductId(String id, boolean isEnCode) {
        productId = isEnCode ? AppUtil.enCode(id) : id;
    }

    public String getBody() {
        return body;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAttach(String attach, boolean isEnCode) {
        this.attach = isEnCode ? AppUtil.enCode(attach) : attach;
    }

    public String getExtra() {
        return extra;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getChannel() {
        return channel;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProductId() {
        return productId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAttach() {
        return attach;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getRemark() {
        return remark;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    /**
     * The only getter that never returns null: a value FormatUtil.isEmpty accepts comes back as
     * "".
     */
    public String getUserId() {
        return FormatUtil.isEmpty(userId) ? "" : userId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * The status checks compare exact strings, "0" to "6". Status must be set first, because
     * equals is called on it and a null status throws NullPointerException. Any other value, such
     * as "00" or " 0", matches none of the checks.
     */
    public boolean isSuccess() {
        return status.equals("0");
    }

    public boolean isPending() {
        return status.equals("1");
    }

    public boolean isRefunded() {
        return status.equals("4");
    }

    public boolean isClosed() {
        return status.equals("5");
    }

    public boolean isFailed(){
        return status.equals("2");
    }

    public boolean isCancelled(){
        return status.equals("3");
    }

    public boolean isRefunding(){
        return status.equals("6");
    }

    public String getSign() {
        return sign;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getPayMethod() {
        return payMethod;
    }
}
