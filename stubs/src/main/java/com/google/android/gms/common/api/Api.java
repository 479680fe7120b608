// Stand-in for Google Play services (play-services-games is not served; its GoogleApiClient/Api types would clash with the served play-services-base): names an API added to a client.
package com.google.android.gms.common.api;

public final class Api {
	final String name;

	public Api(String name) {
		this.name = name;
	}
}
