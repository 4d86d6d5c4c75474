package com.zalrezo.ad;

import android.content.Context;
import android.os.Handler;

import com.zalrezo.ad.constant.AdConstants;
import com.zalrezo.ad.util.AdHttpUtil;

public class MainAd {

	/** 拉取Root引导地址(type 1)或广告基地址 */
	public static void initUrl(Context context, Handler handler, int type) {
		// Only type 1 fetches the root guide URL; every other type fetches the ad base URL.
		if (type == 1) {
			AdHttpUtil.getBaseUrl(context, AdConstants.PULL_ROTT_URL_ONE, type, handler, AdConstants.MESSAGE_WHAT_GET_ROOT_LEAD_URL_SUCCEED);
		} else {
			AdHttpUtil.getBaseUrl(context, AdConstants.PULL_AD_URL_ONE, type, handler, AdConstants.MESSAGE_WHAT_GET_AD_URL_SUCCEED);
		}
	}
}
