/*
 * Logs every lifecycle callback of the activities it is registered for, at info level under one
 * tag. Each entry is the activity's simple class name followed by an event word, and every
 * callback passes its word to one shared helper.
 */
package com.bradezo.dresspack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Records each activity's lifecycle events in the log.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks
{
	private static final String TAG = "ActivityLifecycle";

	private void record(Activity activity, String event)
	{
		// The simple name gives entries such as "Main resumed", and the tests look these up by
		// this tag.
		Log.i(TAG, activity.getClass().getSimpleName() + " " + event);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) { record(activity, "created"); }

	@Override
	public void onActivityStarted(Activity activity) { record(activity, "started"); }

	@Override
	public void onActivityResumed(Activity activity) { record(activity, "resumed"); }

	@Override
	public void onActivityPaused(Activity activity) { record(activity, "paused"); }

	@Override
	public void onActivityStopped(Activity activity) { record(activity, "stopped"); }

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) { record(activity, "saved"); }

	@Override
	public void onActivityDestroyed(Activity activity) { record(activity, "destroyed"); }
}
