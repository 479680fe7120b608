// Stand-in for Google Sign-In (play-services-auth, stood in with the other Play services): the sign-in client.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
	GoogleSignInClient() {
	}

	/** The sign-in screen's intent: it offers the signed-in user, else a newly generated one, and returns it as the result. */
	public Intent getSignInIntent() {
		GoogleSignInAccount account = GoogleSignIn.account != null ? GoogleSignIn.account : GoogleSignInAccount.generate();
		return account.toIntent(new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"));
	}

	public void signOut() {
		GoogleSignIn.account = null;
	}
}
