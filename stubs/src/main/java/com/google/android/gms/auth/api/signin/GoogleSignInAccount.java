// Stand-in for Google Sign-In (play-services-auth, stood in with the other Play services): a signed-in user.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.Random;
import java.util.UUID;

public class GoogleSignInAccount {
	private final String id, idToken, displayName;

	GoogleSignInAccount(String id, String idToken, String displayName) {
		this.id = id;
		this.idToken = idToken;
		this.displayName = displayName;
	}

	private static String deviceId;

	/** A sign-in of the device's Google account (generated on first use), with a fresh id token. */
	static synchronized GoogleSignInAccount signIn() {
		if (deviceId == null) {
			deviceId = String.valueOf(100000000000000000L + (long) (new Random().nextDouble() * 800000000000000000L));
		}
		return new GoogleSignInAccount(deviceId, UUID.randomUUID().toString(), "Player " + deviceId.substring(14));
	}

	static GoogleSignInAccount fromIntent(Intent data) {
		return data == null || data.getStringExtra("id") == null ? null
				: new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"), data.getStringExtra("displayName"));
	}

	Intent toIntent(Intent intent) {
		return intent.putExtra("id", id).putExtra("idToken", idToken).putExtra("displayName", displayName);
	}

	public String getId() {
		return id;
	}

	public String getIdToken() {
		return idToken;
	}

	public String getDisplayName() {
		return displayName;
	}
}
