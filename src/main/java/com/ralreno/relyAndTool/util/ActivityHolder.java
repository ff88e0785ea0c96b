/*
 * Process-wide holder of one Activity behind a weak reference, so holding it does not keep the
 * Activity from being garbage-collected.
 */
package com.ralreno.relyAndTool.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityHolder {

	private static ActivityHolder instance = new ActivityHolder();

	private WeakReference<Activity> activityRef;

	private ActivityHolder() {
	}

	public static ActivityHolder getInstance() {
		return instance;
	}

	public void setActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	public Activity getActivity() {
		// Null before any setActivity call, or once the referenced Activity has been collected.
		return activityRef != null ? activityRef.get() : null;
	}
	
}
