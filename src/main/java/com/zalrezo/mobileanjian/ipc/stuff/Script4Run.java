package com.zalrezo.mobileanjian.ipc.stuff;

import android.os.Environment;

import com.zalrezo.mobileanjian.ipc.utils.FileUtils;

public class Script4Run {
	private static final String DIR_MAJ = "MobileAnjian";
	private static final String DIR_MQTEMP = "MQTemp";
	private static final String LC_FILENAME = "compile.lc";
	public static final String DEFAULT_LC_FILEPATH;
	
	static{
		DEFAULT_LC_FILEPATH = FileUtils.makeAbsolutePath(Environment.getExternalStorageDirectory().getAbsolutePath(), 
											DIR_MAJ, DIR_MQTEMP, LC_FILENAME);
	}
	
	public String lcPath = DEFAULT_LC_FILEPATH;
	public String atcPath = "";
	public String uiCfgPath = "";
	public String appId = "";
	public String imeiCode = "";
	public int trialTime = 0;
	public int repeatNum = 1;
	public long encryptKey = 0;
	public boolean encrypt = false;
}
