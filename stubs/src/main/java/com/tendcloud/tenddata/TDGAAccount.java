// Stand-in for TalkingData Game Analytics' account (vendor SDK, not served): recorded through TalkingDataGA.records.
package com.tendcloud.tenddata;

public class TDGAAccount {
	public enum AccountType { ANONYMOUS, TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6 }

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.record("setAccount(" + accountId + ")");
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) {
		TalkingDataGA.record("setAccountType(" + accountId + "," + type + ")");
	}
}
