// Stand-in for Google Sign-In (play-services-auth, stood in with the other Play services): signs in a generated user.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	/** The user the sign-in screen returned; fails when it returned none (cancelled or failed). */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		return new Task<GoogleSignInAccount>(GoogleSignInAccount.fromIntent(data));
	}
}
