// Stand-in for the script engine's native MiscUtilities (libmqm), which cannot be had:
// the engine turns a script's .ui file into JSON; the .ui files here are that JSON already, so it is read as it is.
package com.zalrezo.mqm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MiscUtilities {

	/** 读取脚本界面文件，失败时返回 "" */
	public String LoadUIFile(String path, boolean toJson) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
