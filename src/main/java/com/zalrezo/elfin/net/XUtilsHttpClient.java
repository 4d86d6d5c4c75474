package com.zalrezo.elfin.net;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/** 共用一个 HttpUtils */
public class XUtilsHttpClient {

	private static HttpUtils httpUtils;

	/**
	 * Synchronized, so two threads cannot create two instances.
	 */
	public static synchronized HttpUtils getInstence(Context context) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
}
