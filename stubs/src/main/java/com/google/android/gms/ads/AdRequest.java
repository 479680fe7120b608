// Stand-in for Google Mobile Ads rewarded video, legacy API (see MobileAds): an ad request.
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
