/*
 * Mutable bean for one purchase: product and price, two order-info strings, server and role
 * context, and request codes for two store flows. Setters store values as given with no checks, so
 * unset fields stay null, 0 or false.
 */
package com.norlavex.support.beans;

/**
 * 一筆交易的資料.
 */
public class TradeInfo {

	/**
	 * Price is kept as text rather than a number, so its format is whatever the caller supplies.
	 */
	private String amount;
	private String productId;
	private String productName;
	private String cpOrderInfo;
	private String eglsOrderInfo;
	private boolean sandBox;
	private String otherParam;
	private String flag;
	private String serverId;
	private String roleId;
	/**
	 * Role and VIP levels default to 0 when never set, which cannot be told apart from a real
	 * level 0.
	 */
	private int roleLevel;
	private int vipLevel;
	/**
	 * Free text; no set of allowed values is enforced here.
	 */
	private String purchaseType;
	/**
	 * The two store request codes are stored separately and each defaults to 0 until set.
	 */
	private int googlePlayRequestCode;
	private int onestoreRequestCode;

	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getCpOrderInfo() { return cpOrderInfo; }
	public void setCpOrderInfo(String cpOrderInfo) { this.cpOrderInfo = cpOrderInfo; }
	public String getEglsOrderInfo() { return eglsOrderInfo; }
	public void setEglsOrderInfo(String eglsOrderInfo) { this.eglsOrderInfo = eglsOrderInfo; }
	public void setSandBox(boolean sandBox) { this.sandBox = sandBox; }
	public void setOtherParam(String otherParam) { this.otherParam = otherParam; }
	public String getFlag() { return flag; }
	public void setFlag(String flag) { this.flag = flag; }
	public String getServerId() { return serverId; }
	public void setServerId(String serverId) { this.serverId = serverId; }
	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public int getRoleLevel() { return roleLevel; }
	public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
	public int getVipLevel() { return vipLevel; }
	public void setVipLevel(int vipLevel) { this.vipLevel = vipLevel; }
	public String getPurchaseType() { return purchaseType; }
	public void setPurchaseType(String purchaseType) { this.purchaseType = purchaseType; }
	public int getGooglePlayRequestCode() { return googlePlayRequestCode; }
	public void setGooglePlayRequestCode(int code) { this.googlePlayRequestCode = code; }
	public int getOnestoreRequestCode() { return onestoreRequestCode; }
	public void setOnestoreRequestCode(int code) { this.onestoreRequestCode = code; }
}
