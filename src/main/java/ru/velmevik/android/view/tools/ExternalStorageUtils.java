/*
 * Checks whether external storage is mounted and builds the app's own directories under it,
 * creating them when needed. It returns their absolute path, or null when they cannot be created.
 */
package ru.velmevik.android.view.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalStorageUtils {

	public static boolean isStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static String getStorageDir(Context ctx, String SubDir) {

		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
				+ ctx.getPackageName() + "/files/"+SubDir+"/");
		if (!mediaStorageDir.exists()) {
			// If mkdirs fails, the method returns null, so callers must check for null before
			// using the path.
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		return mediaStorageDir.getAbsolutePath();
	}

	public static String getStorageDir(Context ctx) {
		return getStorageDir(ctx, "");
	}
}
