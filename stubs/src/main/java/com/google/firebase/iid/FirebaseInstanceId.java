// Stand-in for Firebase instance id (stood in with the Play services stand-ins, whose served play-services-base would clash): a generated id and token.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
	private final String token = id + ":APA91b" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");

	private FirebaseInstanceId() {
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return new Task<>(new InstanceIdResult(token));
	}
}
