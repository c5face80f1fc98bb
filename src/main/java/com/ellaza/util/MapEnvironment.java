package com.ellaza.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the map engine keeps its data and icon files: the external storage directory plus
 * strMapDir.
 */
public class MapEnvironment {
	public static String strMapDir = "/ellaza/map/";

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
