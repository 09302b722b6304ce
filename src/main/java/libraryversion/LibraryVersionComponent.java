package libraryversion;

import com.google.firebase.components.Component;

/**
 * Produces a {@link Component} that provides a single library version.
 */
public class LibraryVersionComponent
{
	public static Component<?> createComponent(String libraryName, String version)
	{
		// Adds a fixed LibraryVersion value to the set that HeartBeatInfo's setOf dependency reads.
		return Component.intoSet(
				LibraryVersion.create(libraryName, version),
				LibraryVersion.class);
	}
}
