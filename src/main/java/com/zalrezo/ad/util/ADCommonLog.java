package com.zalrezo.ad.util;

import android.util.Log;

/**
 * tag stays null until setTag is called, so set it before logging.
 */
public class ADCommonLog {

	private String tag;

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void e(String msg) {
		Log.e(tag, msg);
	}
}
