package com.bradezo.framework_library;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the system's media scanner to index a saved file, so galleries list it.
 */
public class MediaScanner
{
	public MediaScanner(Context context, File file)
	{
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
	}
}
