package com.zalrezo.elfin.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** 程序异常处理：把异常写入文件，再交给原来的处理器 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

	private static AppCrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private File crashFile;

	public static synchronized AppCrashHandler getInstance() {
		if (instance == null) {
			instance = new AppCrashHandler();
		}
		return instance;
	}

	/**
	 * Call before any crash; until then crashFile is null.
	 */
	public void init(Context context) {
		crashFile = new File(context.getFilesDir(), "crash.txt");
		// 只安装一次，免得把自己当成原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Opened in append mode, so earlier crashes stay in crash.txt.
			PrintWriter writer = new PrintWriter(new FileWriter(crashFile, true));
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no previous handler, nothing more happens after the trace is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
