/*
 * Checks that a runtime holding two library-version components and the heart-beat component
 * reports a user agent naming each library as name/version, and that a library-version component
 * without a name or version is refused with a NullPointerException.
 */
package libraryversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;

import java.util.Arrays;

public class HeartBeatInfoTest
{
	@Test
	public void userAgentNamesEachRegisteredLibraryWithItsVersion()
	{
		// Runnable::run as the executor runs any handed-off work on the calling thread.
		ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
				.addComponent(LibraryVersionComponent.createComponent("fire-core", "20.4.2"))
				.addComponent(LibraryVersionComponent.createComponent("fire-iid", "21.1.0"))
				.addComponent(HeartBeatInfoImpl.getComponent())
				.build();
		String[] parts = runtime.get(HeartBeatInfo.class).getUserAgent().split(" ");
		// Sorting makes the check independent of the order in which the user agent lists
		// libraries.
		Arrays.sort(parts);
		assertEquals(Arrays.asList("fire-core/20.4.2", "fire-iid/21.1.0"), Arrays.asList(parts));
	}

	@Test
	public void libraryWithoutNameOrVersionIsRefused()
	{
		assertThrows(NullPointerException.class, () -> LibraryVersionComponent.createComponent(null, "1.0"));
		assertThrows(NullPointerException.class, () -> LibraryVersionComponent.createComponent("fire-core", null));
	}
}
