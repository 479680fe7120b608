// Stand-in for Google Sign-In (play-services-auth, stood in with the other Play services): the default options.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
}
