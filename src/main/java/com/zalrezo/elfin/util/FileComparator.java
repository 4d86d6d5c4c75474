package com.zalrezo.elfin.util;

import java.io.File;
import java.util.Comparator;

/** 按修改时间排序，最新的在前 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File lhs, File rhs) {
		// The arguments are swapped to sort in descending order, and Long.compare avoids
		// subtraction overflow.
		return Long.compare(rhs.lastModified(), lhs.lastModified());
	}
}
