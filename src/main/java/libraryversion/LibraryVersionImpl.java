/*
 * Immutable name and version pair whose equality and hash depend on both strings, so equal pairs
 * collapse into one entry in the version sets the user agent is built from.
 */
package libraryversion;

import javax.annotation.Nonnull;

final class LibraryVersionImpl extends LibraryVersion
{
	private final String libraryName;
	private final String version;

	LibraryVersionImpl(String libraryName, String version)
	{
		// Nulls are rejected here, so equals and hashCode can use both fields without checks.
		if (libraryName == null)
		{
			throw new NullPointerException("Null libraryName");
		}
		this.libraryName = libraryName;
		if (version == null)
		{
			throw new NullPointerException("Null version");
		}
		this.version = version;
	}

	@Nonnull
	@Override
	public String getLibraryName()
	{
		return this.libraryName;
	}

	@Nonnull
	@Override
	public String getVersion()
	{
		return this.version;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		// Accepts any LibraryVersion and compares it through its getters.
		if (obj instanceof LibraryVersion)
		{
			LibraryVersion that = (LibraryVersion) obj;
			return this.libraryName.equals(that.getLibraryName())
					&& this.version.equals(that.getVersion());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Combines both field hashes by multiplying by a fixed constant and XORing.
		int result = 1;
		result *= 1000003;
		result ^= this.libraryName.hashCode();
		result *= 1000003;
		result ^= this.version.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		return "LibraryVersion{"
				+ "libraryName=" + libraryName + ", "
				+ "version=" + version
				+ "}";
	}
}
