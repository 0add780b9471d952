package com.fenvevo.base.common.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * How the reader module runs. Here it is always embedded as an SDK in another app (never the
 * vendor's register app); whether that app is in the background is tracked from its activities.
 */
@Singleton
public class ConfigProvider implements Application.ActivityLifecycleCallbacks {

	private int mStartedActivities;

	@Inject
	public ConfigProvider() {
	}

	/**
	 * Starts tracking foreground activities of the host application.
	 */
	public void attach(Application application) {
		application.registerActivityLifecycleCallbacks(this);
	}

	public boolean isRegisterApp() {
		return false;
	}

	public boolean isSdk() {
		return true;
	}

	public boolean isAppInBackground() {
		return mStartedActivities <= 0;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mStartedActivities++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		mStartedActivities--;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
