/*
 * Checks the once-a-day flags behind DataCollectionChecker. It first goes through a component
 * runtime that supplies the Context, then uses DataCollectionStorage directly with chosen times.
 */
package datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionCheckerTest
{
	private static final long DAY = 86400000L;

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void statusFollowsTheOnceADayFlags()
	{
		DataCollectionChecker checker = ComponentRuntime.builder(Runnable::run)
				.addComponent(DataCollectionCheckerImpl.getComponent())
				.addComponent(Component.of(context, Context.class))
				.build()
				.get(DataCollectionChecker.class);
		// The first call finds both flags due, giving COMBINED. A new name has its own SDK flag,
		// but the global one was just taken. A repeat within the day gets NONE.
		assertEquals(DataCollectionChecker.Status.COMBINED, checker.getStatus("fire-core"));
		assertEquals(DataCollectionChecker.Status.SDK, checker.getStatus("fire-iid"));
		assertEquals(DataCollectionChecker.Status.NONE, checker.getStatus("fire-core"));
	}

	@Test
	public void globalFlagIsDueADayAfterItLastCameOutTrue()
	{
		long now = System.currentTimeMillis();
		DataCollectionStorage storage = DataCollectionStorage.create(context);
		long then = now - 3 * DAY;
		assertTrue(storage.readGlobalFlag(then));
		assertFalse(storage.readGlobalFlag(then + DAY - 1));
		// the false read kept the time, so a day after the first read it is due again
		assertTrue(storage.readGlobalFlag(then + DAY));
		assertTrue(storage.readSdkFlag("fire-core", now));
		// The global flag was last stamped at then plus a day, two days back, and fire-core's SDK
		// flag was stamped now. So only the global flag is due.
		assertEquals(DataCollectionChecker.Status.GLOBAL, new DataCollectionCheckerImpl(context).getStatus("fire-core"));
	}
}
