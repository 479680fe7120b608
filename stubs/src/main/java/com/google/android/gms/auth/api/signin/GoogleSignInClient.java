// Stand-in for Google Sign-In (play-services-auth, stood in with the other Play services): the sign-in client.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
	GoogleSignInClient() {
	}

	/** The sign-in screen's intent: it offers the device's Google account and returns it as the result. */
	public Intent getSignInIntent() {
		return GoogleSignInAccount.signIn().toIntent(new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"));
	}

	/** Nothing is remembered between sign-ins here: the screen always shows, offering the same device account. */
	public void signOut() {
	}
}
