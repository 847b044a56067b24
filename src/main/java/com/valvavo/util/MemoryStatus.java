package com.valvavo.util;

import android.content.Context;
import android.os.Environment;

/**
 * Tells whether the external storage, where the downloaded content lives, can be used.
 */
public class MemoryStatus {

	/**
	 * @return -1 when external storage is not mounted, 0 when the app's external files folder is
	 *         unknown, 1 when it can be used
	 */
	public static int checkStatus(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return -1;
		}
		if (context.getExternalFilesDir(null) == null) {
			return 0;
		}
		return 1;
	}

	/**
	 * @return the free bytes of external storage that this app can use
	 */
	public static long getAvailableExternalMemorySize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	public static boolean checkExternalStorage(Context context) {
		return checkStatus(context) == 1;
	}
}
