package com.bradezo.dresspack;

import java.io.File;
import java.util.HashMap;

/**
 * Lists the device's font files.
 */
public class FontLoader
{
	public static File fontFolder = new File("/system/fonts");

	/**
	 * Font file path mapped to its display name, the file name without its extension, for each
	 * .ttf and .otf file in the font folder.
	 */
	public static HashMap<String, String> loadFonts()
	{
		HashMap<String, String> fonts = new HashMap<>();
		File[] files = fontFolder.listFiles();
		if (files == null)
		{
			return fonts;
		}
		for (File file : files)
		{
			String name = file.getName();
			String lower = name.toLowerCase();
			if (lower.endsWith(".ttf") || lower.endsWith(".otf"))
			{
				fonts.put(file.getAbsolutePath(), name.substring(0, name.length() - 4));
			}
		}
		return fonts;
	}
}
