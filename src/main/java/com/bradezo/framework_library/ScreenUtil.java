/*
 * Reads the default display's size and density into a new metrics object for any caller that holds
 * a window manager.
 */
package com.bradezo.framework_library;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil
{
	/**
	 * Metrics of the window manager's default display.
	 */
	public static DisplayMetrics getDisplayMetrics(WindowManager windowManager)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
