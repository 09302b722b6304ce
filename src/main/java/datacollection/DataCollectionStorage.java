package datacollection;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, in the app's preferences, the time each flag last came out true.
 */
class DataCollectionStorage
{
	private static final String PREFS_NAME = "DataCollectionStorage";
	private static final String GLOBAL_KEY = "fire-global";
	private static final long ONE_DAY_MILLIS = 86400000L;

	private final SharedPreferences prefs;

	private DataCollectionStorage(SharedPreferences prefs)
	{
		this.prefs = prefs;
	}

	static DataCollectionStorage create(Context context)
	{
		return new DataCollectionStorage(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
	}

	synchronized boolean readSdkFlag(String name, long now)
	{
		return readFlag(name, now);
	}

	synchronized boolean readGlobalFlag(long now)
	{
		return readFlag(GLOBAL_KEY, now);
	}

	/**
	 * True when the flag has no time yet or at least a day lies between that time and now, and
	 * then now is stored; otherwise false, and the stored time stays.
	 */
	private boolean readFlag(String key, long now)
	{
		if (prefs.contains(key) && now - prefs.getLong(key, 0) < ONE_DAY_MILLIS)
		{
			return false;
		}
		prefs.edit().putLong(key, now).apply();
		return true;
	}
}
