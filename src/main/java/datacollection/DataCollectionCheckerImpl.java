/*
 * Reports the data collection status for an SDK name by combining a per-SDK flag and a global
 * flag, both read from DataCollectionStorage at the current time. getComponent registers it so
 * that DataCollectionRegistrar builds it from a Context.
 */
package datacollection;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class DataCollectionCheckerImpl implements DataCollectionChecker
{
	private DataCollectionStorage config;

	DataCollectionCheckerImpl(Context appContext)
	{
		config = DataCollectionStorage.create(appContext);
	}

	public static Component<DataCollectionChecker> getComponent()
	{
		return Component.builder(DataCollectionChecker.class)
				.add(Dependency.required(Context.class))
				.factory(DataCollectionRegistrar.getInstance())
				.build();
	}

	@Override
	public Status getStatus(String name)
	{
		long now = System.currentTimeMillis();
		boolean sdkEnabled = config.readSdkFlag(name, now);
		boolean globalEnabled = config.readGlobalFlag(now);

		// Both flags set gives COMBINED, only global gives GLOBAL, only SDK gives SDK, and neither
		// gives NONE.
		if (sdkEnabled && globalEnabled)
		{
			return Status.COMBINED;
		}
		else if (globalEnabled)
		{
			return Status.GLOBAL;
		}
		else if (sdkEnabled)
		{
			return Status.SDK;
		}

		return Status.NONE;
	}
}
