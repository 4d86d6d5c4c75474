package com.zalrezo.elfin.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** 文件工具类 */
public class FileUtils {

	public static String makePath(String dir, String name) {
		// dir is not checked for a trailing separator, so "a/" and "b" give "a//b".
		return dir + File.separator + name;
	}

	/** 按后缀过滤文件 */
	public static class FileSuffixrFilter implements FileFilter {

		private String suffix;

		public FileSuffixrFilter(String suffix) {
			this.suffix = suffix;
		}

		@Override
		public boolean accept(File file) {
			// Directories are rejected even if their name ends with suffix; matching is
			// case-sensitive.
			return file.isFile() && file.getName().endsWith(suffix);
		}
	}

	/** 文件大小转为 B/KB/MB */
	public static String formetFileSize(long size) {
		// For example, 1536 gives 1.50KB and 3145728 gives 3.00MB; the default locale decides the
		// decimal separator.
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return String.format("%.2fKB", size / 1024f);
		}
		return String.format("%.2fMB", size / (1024f * 1024f));
	}

	/** 读文本文件，max 为 0 读全部，否则最多 max 个字符，截断时接上 ellipsis */
	public static String readTextFile(File file, int max, String ellipsis) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[4096];
			int len;
			while ((len = reader.read(buffer)) != -1) {
				text.append(buffer, 0, len);
				// Cuts only once the text exceeds max, so a text of exactly max characters gets no
				// ellipsis.
				if (max > 0 && text.length() > max) {
					text.setLength(max);
					text.append(ellipsis);
					break;
				}
			}
			return text.toString();
		}
	}

	public static String readTextFile(File file) {
		try {
			// Any IOException gives an empty string, so a missing file and an empty file look the
			// same.
			return readTextFile(file, 0, null);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 拷贝流到文件，并关闭流 */
	public static boolean copyToFile(InputStream inputStream, File destFile) {
		// The caller's stream is closed here too, on success or failure.
		try (InputStream in = inputStream; OutputStream out = new FileOutputStream(destFile)) {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
