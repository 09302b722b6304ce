package com.bradezo.dresspack;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the preferences file prefsFileName.
 */
public class PrefsHelper
{
	public static String prefsFileName;
	public static SharedPreferences preferences;

	public static void initialize(Context context)
	{
		if (preferences == null)
		{
			preferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		}
	}
}
