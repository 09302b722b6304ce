package libraryversion;

/**
 * Gives the user agent of the registered libraries.
 */
public interface HeartBeatInfo
{
	String getUserAgent();
}
