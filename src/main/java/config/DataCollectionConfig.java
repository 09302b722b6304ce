/*
 * Decides once, at construction, whether data collection is enabled for a named instance. The
 * value comes first from a private preferences file keyed by the name, then from the app's
 * manifest meta-data, and otherwise defaults to true. On API 24 and higher the preferences are
 * opened in device-protected storage. isEnabled reads the result from the AtomicBoolean.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import publisher.Publisher;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataCollectionConfig
{
	/**
	 * Application's Android {@code Context}.
	 */
	private final Context appContext;

	/**
	 * Internal shared preferences for managing the flag states.
	 */
	private final SharedPreferences prefs;

	/**
	 * {@code AtomicBoolean} used to maintain whether firebase collection is enabled.
	 */
	private final AtomicBoolean enabled;

	public DataCollectionConfig(Context appContext, String name, Publisher publisher)
	{
		this.appContext = getStorageContext(appContext);
		this.prefs = this.appContext.getSharedPreferences("com.google.firebase.common.prefs:" + name, Context.MODE_PRIVATE);
		this.enabled = new AtomicBoolean(readDefaultEnabled());
	}


	/**
	 * Device-protected storage can be read before the user unlocks the device; a context that
	 * already uses it is returned unchanged.
	 */
	private static Context getStorageContext(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			if (!ContextCompat.isDeviceProtectedStorage(context))
			{
				return ContextCompat.createDeviceProtectedStorageContext(context);
			}
		}
		return context;
	}


	private boolean readDefaultEnabled()
	{
		// contains is checked first because the default passed to getBoolean cannot tell a stored
		// true from a missing key.
		if (this.prefs.contains("firebase_data_collection_default_enabled"))
		{
			return this.prefs.getBoolean("firebase_data_collection_default_enabled", true);
		}

		try
		{

			PackageManager packageManager = this.appContext.getPackageManager();
			if (packageManager != null)
			{
				ApplicationInfo applicationInfo =
						packageManager.getApplicationInfo(this.appContext.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled"))
				{
					return applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
				}
			}
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}

		// Reached when neither source has the key or when the package lookup fails.
		return true;
	}


	public boolean isEnabled()
	{
		return enabled.get();
	}
}
