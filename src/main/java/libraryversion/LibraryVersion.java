/*
 * Value type pairing a library name with a version; create returns a LibraryVersionImpl, which
 * rejects null fields.
 */
package libraryversion;

import javax.annotation.Nonnull;

abstract class LibraryVersion
{
	static LibraryVersion create(String libraryName, String version)
	{
		return new LibraryVersionImpl(libraryName, version);
	}

	@Nonnull
	public abstract String getLibraryName();

	@Nonnull
	public abstract String getVersion();
}
