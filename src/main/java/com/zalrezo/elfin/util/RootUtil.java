package com.zalrezo.elfin.util;

import java.io.File;

public class RootUtil {

	/** 是否有 su：PATH 的各目录及 /system/bin、/system/xbin */
	public static boolean isRoot() {
		String path = System.getenv("PATH");
		// The fixed dirs are always checked, even when PATH is unset.
		String dirs = (path == null ? "" : path + ":") + "/system/bin:/system/xbin";
		for (String dir : dirs.split(":")) {
			if (new File(dir, "su").exists()) {
				return true;
			}
		}
		return false;
	}
}
