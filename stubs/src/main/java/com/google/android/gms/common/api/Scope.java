// Stand-in for Google Play services (play-services-games is not served; its GoogleApiClient/Api types would clash with the served play-services-base): an OAuth scope asked by a client.
package com.google.android.gms.common.api;

public final class Scope {
	final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
