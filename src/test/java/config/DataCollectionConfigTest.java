/*
 * Checks how DataCollectionConfig decides whether collection is on for a named library. A stored
 * preference comes first, then the manifest's meta-data flag, and with neither the answer is on.
 * The manifest flag is set by replacing the application info's meta-data in Robolectric's package
 * manager.
 */
package config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionConfigTest
{
	private static final String KEY = "firebase_data_collection_default_enabled";

	private final Context context = RuntimeEnvironment.getApplication();

	private void setManifestFlag(boolean enabled)
	{
		Bundle metaData = new Bundle();
		metaData.putBoolean(KEY, enabled);
		// Replacing the whole bundle drops any other meta-data the app declares.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
	}

	@Test
	public void storedPreferenceWinsOverTheManifest()
	{
		setManifestFlag(true);
		// the flags live in device-protected storage, readable before the user unlocks
		context.createDeviceProtectedStorageContext().getSharedPreferences("com.google.firebase.common.prefs:fire-core", Context.MODE_PRIVATE).edit().putBoolean(KEY, false).commit();
		// Preferences are kept per library name. The false stored for fire-core beats the
		// manifest's true, while fire-iid has no preference and follows the manifest.
		assertFalse(new DataCollectionConfig(context, "fire-core", null).isEnabled());
		assertTrue(new DataCollectionConfig(context, "fire-iid", null).isEnabled());
	}

	@Test
	public void manifestMetaDataAppliesWithoutAPreference()
	{
		setManifestFlag(false);
		assertFalse(new DataCollectionConfig(context, "fire-core", null).isEnabled());
	}

	@Test
	public void enabledByDefault()
	{
		assertTrue(new DataCollectionConfig(context, "fire-core", null).isEnabled());
	}
}
