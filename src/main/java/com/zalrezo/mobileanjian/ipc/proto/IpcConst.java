package com.zalrezo.mobileanjian.ipc.proto;

public class IpcConst {
	public static final String SCRIPT_NAME = "start_eventsrv";
	public static final String REPORT_FILENAME = "workReport.log";
	public static final short CLIENT_VERSION = 5;
	public static final String JNI_LIB_FILENAME = "libmqm.so";
	public static final String CLIENT_JAR_NAME = "eventservice.jar";
	public static final String CLIENT_MAIN_CLASS = "com.zalrezo.mobileanjian.ipc.ClientService";
	public static final String LOCAL_SERVER_ACT = "lserver_act";
	public static final String IM_SUFFIX = "/.input.inputkb";
	public static final String SOCK_ADDR_SUFFIX = ".event.localserver";
	public static final String DATA_PATH = "/data/data"; // 为了安全最好用getDataDirectory
	public static final String TAG = "IPC";
	public static final int START_LOCAL_SERVER = 1;
	
	
	public final class Prompt{
		public static final String NO_ROOT_YET = "没有获得root权限";
		public static final String MQRUNNER_START_FAILED = "启动异常，脚本无法正常运行";
	}
	public class Command{
		public static final int DEFAULT = 0;
		public static final int RUN_SCRIPT = 0x01;
		public static final int PAUSE_SCRIPT = 0x02;
		public static final int RESUME_SCRIPT = 0x03;
		public static final int STOP_SCRIPT = 0x04;

		public static final int RUN_SCRIPT_OK = 0x05;
		public static final int SCRIPT_IS_RUNNING = 0x06;
		public static final int STOP_SCRIPT_OK = 0x07;
		public static final int RUN_SCRIPT_FAILED = 0x08;
		public static final int STOP_SCRIPT_EXCEPTION = 0x09;
		public static final int STOP_SCRIPT_TIMEOUT = 0x0a;
		public static final int DECRYPT_FAILED = 0x0b;
		
		public static final int NOTIFY_ROTATION_STATUS = 0x0f;
		// 传递数据、广播

		public static final int START_RECORD = 0x10;
		public static final int STOP_RECORD = 0x11;

		
		public static final int APP_INFO = 0xf0;
		public static final int ROOT_OBTAINED = 0xf1;
		public static final int ROOT_REFUSED = 0xf2;
		public static final int MQRUNNER_STARTING = 0xf3;
		public static final int MQRUNNER_START_FAILED = 0xf4;
		public static final int ASKING_ROOT = 0xf5;
		// ui & control
		public static final int TRACEPRINT = 0x20;
		public static final int SHOW_MESSAGE =0x21;
		public static final int VIBRATE = 0x22;
		public static final int PLAYSOUND = 0x23;

		public static final int RUN_APP = 0x24;
		public static final int KEEP_SCREENON = 0x25;
		public static final int INPUT_TEXT = 0x26;
		public static final int KILL_APP = 0x27;
		public static final int POS_CONTORLBAR = 0x28;

		
		// ipc内部处理的才会建
		public static final int RPC_UPWARD = 0x30; // 发给server2
		public static final int RPC_DOWNWARD = 0x31; // 发给runner2
		
		public static final int SCREENSHOT = 0x18;
		public static final int SCREENSHOT_DONE = 0x19;
		public static final int SCREENSHOT_FAILED = 0x1a;
		
		public static final int EXIT = 0xffff;
		public static final int KEY_EVENT = 0x81;
	}
}
