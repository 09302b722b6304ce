/*
 * Builds a user agent string from library versions. The set injected by the component container is
 * formatted once, at construction. Versions in LibraryVersionStore are appended on each
 * getUserAgent call.
 */
package libraryversion;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class HeartBeatInfoImpl implements HeartBeatInfo
{
	private final String userAgent;
	private final LibraryVersionStore store;

	HeartBeatInfoImpl(Set<LibraryVersion> libraryVersions, LibraryVersionStore store)
	{
		this.userAgent = buildUserAgent(libraryVersions);
		this.store = store;
	}

	/**
	 * Get {@link Component} for {@link HeartBeatInfo}.
	 */
	public static Component<HeartBeatInfo> getComponent()
	{
		return Component.builder(HeartBeatInfo.class)
				.add(Dependency.setOf(LibraryVersion.class))
				.factory(LibraryVersionRegistrar.getInstance())
				.build();
	}

	/**
	 * Each entry becomes name/version, with single spaces between entries and none at the end. For
	 * example, a 1.0 and b 2.0 give "a/1.0 b/2.0" in the set's iteration order, and an empty set
	 * gives an empty string.
	 */
	private static String buildUserAgent(Set<LibraryVersion> libraryVersions)
	{
		StringBuilder userAgent = new StringBuilder();
		for (Iterator<LibraryVersion> libraryVersionsIterator = libraryVersions.iterator();
			 libraryVersionsIterator.hasNext(); )
		{
			LibraryVersion libraryVersion = libraryVersionsIterator.next();

			userAgent.append(libraryVersion.getLibraryName());
			userAgent.append('/');
			userAgent.append(libraryVersion.getVersion());

			if (libraryVersionsIterator.hasNext())
			{
				userAgent.append(' ');
			}
		}
		return userAgent.toString();
	}

	@Override
	public String getUserAgent()
	{
		// The store is read on every call rather than cached. When it is empty, the string built
		// at construction is returned as is.
		if (this.store.getVersions().isEmpty())
		{
			return this.userAgent;
		}
		return this.userAgent + ' ' + buildUserAgent(this.store.getVersions());
	}
}
