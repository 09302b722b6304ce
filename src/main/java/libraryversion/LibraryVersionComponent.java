package libraryversion;

import com.google.firebase.components.Component;

/**
 * Produces a {@link Component} that provides a single library version.
 */
public class LibraryVersionComponent
{
	public static Component<?> createComponent(String libraryName, String version)
	{
		// Registers a fixed LibraryVersion value under the LibraryVersion type.
		return Component.of(
				LibraryVersion.create(libraryName, version),
				LibraryVersion.class);
	}
}
