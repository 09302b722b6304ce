/*
 * Registers one ActivityLifecycleTracker at app start to receive lifecycle callbacks for the app's
 * activities.
 */
package bradezo.make.avatar;

import android.app.Application;

import com.bradezo.dresspack.ActivityLifecycleTracker;

public class AnalyticsMainApp extends Application
{
	public void onCreate()
	{
		super.onCreate();
		registerActivityLifecycleCallbacks( new ActivityLifecycleTracker() );
	}
}
