// Stand-in for ONE store's AppInstaller (vendor SDK): there is no ONE store app to install or update here.
package com.onestore.iap.api;

import android.app.Activity;

public class AppInstaller {
	public static void updateOrInstall(Activity activity) {
		System.out.println("ONE store -> updateOrInstall(): the ONE store app is missing or outdated for " + activity.getPackageName());
	}
}
