// Stand-in for IGAWorks AdBrix Remastered (vendor SDK, not served): SDK initialisation, recorded in AdBrixRm.records.
package com.igaworks.v2.core.application;

import android.app.Application;

import com.igaworks.v2.core.AdBrixRm;

public class AbxActivityHelper {
	public static void initializeSdk(Application application, String appKey, String secretKey) {
		AdBrixRm.record("initializeSdk(" + appKey + ")");
	}
}
