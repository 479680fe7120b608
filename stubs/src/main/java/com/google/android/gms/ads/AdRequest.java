// Stand-in for Google Mobile Ads rewarded video, legacy API (stood in with the other Play services, whose served play-services-base would clash with the Games stand-in): an ad request.
package com.google.android.gms.ads;

public class AdRequest {
	AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
