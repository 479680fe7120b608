// Stand-in for Google Play services Games (not served, see Games): gives the signed-in player.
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
