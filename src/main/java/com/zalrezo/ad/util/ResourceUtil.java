package com.zalrezo.ad.util;

import android.content.Context;

public class ResourceUtil {

	/** 按名称取App的资源id */
	public static int getIdByName(Context context, String type, String name) {
		// Returns 0 when no resource of that type and name exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
