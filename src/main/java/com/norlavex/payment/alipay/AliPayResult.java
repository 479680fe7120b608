/*
 * Wraps a payment result map and keeps only its "resultStatus" entry, which stays null when the
 * map lacks that key.
 */
package com.norlavex.payment.alipay;

import java.util.Map;

/**
 * PayTask.payV2 的结果: resultStatus "9000" 为支付成功
 */
public class AliPayResult {
	private String resultStatus;

	public AliPayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
