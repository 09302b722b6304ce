/*
 * Wires two library-version components, the heart-beat info, the data collection checker and the
 * application Context into one component runtime. It then prints the user agent, the checker's
 * status for fire-core twice, and whether collection is enabled.
 */
package example;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import config.DataCollectionConfig;
import datacollection.DataCollectionChecker;
import datacollection.DataCollectionCheckerImpl;
import libraryversion.HeartBeatInfo;
import libraryversion.HeartBeatInfoImpl;
import libraryversion.LibraryVersionComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example: run it with mvn -B test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample
{
	@Test
	public void run()
	{
		Context context = RuntimeEnvironment.getApplication();
		// Runnable::run as the executor makes the runtime run its work inline on the calling
		// thread.
		ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
				.addComponent(LibraryVersionComponent.createComponent("fire-core", "20.4.2"))
				.addComponent(LibraryVersionComponent.createComponent("fire-iid", "21.1.0"))
				.addComponent(HeartBeatInfoImpl.getComponent())
				.addComponent(DataCollectionCheckerImpl.getComponent())
				.addComponent(Component.of(context, Context.class))
				.build();

		System.out.println("user agent: " + runtime.get(HeartBeatInfo.class).getUserAgent());
		DataCollectionChecker checker = runtime.get(DataCollectionChecker.class);
		System.out.println("status: " + checker.getStatus("fire-core"));
		// Both calls fall on the same day, so the second status for fire-core is expected to be
		// NONE, as the checker test shows.
		System.out.println("status again: " + checker.getStatus("fire-core"));
		System.out.println("enabled: " + new DataCollectionConfig(context, "fire-core", null).isEnabled());
	}
}
