package com.zalrezo.mobileanjian.ipc.utils;

import android.util.Log;

import com.zalrezo.mobileanjian.ipc.proto.IpcConst;

public final class CLog {

	/** setprop log.tag.IPC DEBUG 打开调试 */
	public static boolean isDebug(){
		// Checks IpcConst.TAG rather than the tag passed in, so one switch enables debug output
		// for every tag. i, w and e always log.
		return Log.isLoggable(IpcConst.TAG, Log.DEBUG);
	}

	public static void d(String tag, String msg){
		if(isDebug()){
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg){
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg){
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg){
		Log.e(tag, msg);
	}
}
