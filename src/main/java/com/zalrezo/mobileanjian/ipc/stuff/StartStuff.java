package com.zalrezo.mobileanjian.ipc.stuff;

public class StartStuff {
	public enum From{
		BOOT,
		RUN_SCRTIPT,
		SCREENSHOT
	};
	
	
	public From from = From.BOOT;
	public Script4Run script = null;
	public int screenshotId = 0;
	public int srceenshotNum = 1;
	
}
