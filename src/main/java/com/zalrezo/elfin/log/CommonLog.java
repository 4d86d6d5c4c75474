package com.zalrezo.elfin.log;

import android.util.Log;

/** Log工具类 */
public class CommonLog {

	/**
	 * Every log line from the app shares this one tag.
	 */
	private static final String TAG = "Elfin";

	public void e(String msg) {
		Log.e(TAG, msg);
	}
}
