// Stand-in for Firebase instance id (stood in with the Play services stand-ins, whose served play-services-base would clash).
package com.google.firebase.iid;

public class InstanceIdResult {
	private final String token;

	InstanceIdResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
