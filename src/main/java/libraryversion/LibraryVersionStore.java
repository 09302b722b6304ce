/*
 * Process-wide singleton holding a set of library versions, created lazily with double-checked
 * locking on a volatile field.
 */
package libraryversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryVersionStore
{
	private final Set<LibraryVersion> versions = new HashSet<>();
	private static volatile LibraryVersionStore instance;

	LibraryVersionStore()
	{
	}

	public static LibraryVersionStore getInstance()
	{
		// Copying the volatile field to a local means the common, already-created path reads it
		// only once.
		LibraryVersionStore localRef = instance;
		if (localRef == null)
		{
			synchronized (LibraryVersionStore.class)
			{
				localRef = instance;
				if (localRef == null)
				{
					instance = new LibraryVersionStore();
					localRef = instance;
				}
			}
		}

		return localRef;
	}

	Set<LibraryVersion> getVersions()
	{
		synchronized (this.versions)
		{
			// This is a read-only view, not a copy, so later changes to the set show through it.
			return Collections.unmodifiableSet(versions);
		}
	}
}
