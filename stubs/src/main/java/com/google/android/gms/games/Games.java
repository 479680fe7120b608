// Stand-in for Google Play services (play-services-games is not served; its GoogleApiClient/Api types would clash with the served play-services-base): the Games entry points.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final Achievements Achievements = new Achievements();
	public static final Players Players = new Players();

	private Games() {
	}

	public static void signOut(GoogleApiClient client) {
		client.clearDefaultAccount();
	}
}
