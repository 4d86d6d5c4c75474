package com.zalrezo.mobileanjian.ipc.utils;

import java.io.File;

public final class FileUtils {

	/** 拼接路径 */
	public static String makeAbsolutePath(String... parts){
		File file = new File(parts[0]);
		for(int i = 1; i < parts.length; i++){
			file = new File(file, parts[i]);
		}
		return file.getAbsolutePath();
	}
}
