package datacollection;

/**
 * Tells which of a library's once-a-day data collection flags are due.
 */
public interface DataCollectionChecker
{
	enum Status
	{
		NONE, SDK, GLOBAL, COMBINED
	}

	Status getStatus(String name);
}
