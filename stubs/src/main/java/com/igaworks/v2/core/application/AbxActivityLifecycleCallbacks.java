// Stand-in for IGAWorks AdBrix Remastered's lifecycle callbacks (vendor SDK, not served): session start/end records.
package com.igaworks.v2.core.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.igaworks.v2.core.AdBrixRm;

public class AbxActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	@Override
	public void onActivityResumed(Activity activity) {
		AdBrixRm.record("sessionStart(" + activity.getClass().getSimpleName() + ")");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		AdBrixRm.record("sessionEnd(" + activity.getClass().getSimpleName() + ")");
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
