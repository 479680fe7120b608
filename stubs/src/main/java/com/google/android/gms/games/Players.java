// Stand-in for Google Play services (play-services-games is not served; its GoogleApiClient/Api types would clash with the served play-services-base): gives the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	Players() {
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		String name = client.getAccountName();
		return name == null ? null : new Player(name);
	}
}
