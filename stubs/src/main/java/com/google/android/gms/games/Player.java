// Stand-in for Google Play services (play-services-games is not served; its GoogleApiClient/Api types would clash with the served play-services-base): a signed-in player.
package com.google.android.gms.games;

public class Player {
	private final String displayName;

	Player(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
