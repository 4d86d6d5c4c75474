package com.zalrezo.elfin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalrezo.elfin.activity.MainActivity;
import com.zalrezo.elfin.constant.APPConstant;
import com.zalrezo.elfin.entity.Script;
import com.zalrezo.elfin.floatview.DeleteFloatView;
import com.zalrezo.elfin.floatview.ElfinFloatView;
import com.zalrezo.elfin.log.AppCrashHandler;
import com.zalrezo.elfin.log.CommonLog;
import com.zalrezo.elfin.net.HttpTools;
import com.zalrezo.elfin.services.PhoneStateService;
import com.zalrezo.elfin.util.FileUtils;
import com.zalrezo.elfin.util.JsonUtils;
import com.zalrezo.mobileanjian.ipc.LocalServerService;
import com.zalrezo.mobileanjian.ipc.MQRunner;
import com.zalrezo.mobileanjian.ipc.MqAgent;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst.Command;
import com.zalrezo.mobileanjian.ipc.stuff.Script4Run;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppContext extends Application implements APPConstant{

	/** Log工具类*/
	public CommonLog commonLog = new CommonLog();
	
	public Display display;
	/** 屏幕宽度*/ 
	public int widthPixels;
	/** 屏幕高度*/
	public int heightPixels;
	
	/** SharedPreferences*/
	public SharedPreferences sharedPreferences;
	
	public String PATH_APPFILE;
	public String PATH_SDCARD;
	public String PATH_PACKAGENAME_LOG;
	
	private WindowManager windowManager;
	public ElfinFloatView mElfinFloatView;
	
	
	public int STATE_JAR = -1;
	
	public int STATE_APP = -1;
	
	public int STATE_SCRIPT = 0;
	
	public Script mScript;
	
	public ArrayList<Long> downLoadIdList = new ArrayList<Long>();
	
	/** 音量加键*/
	private final int VOLUMEPLUS = 115;
	/** 音量减键*/
	private final int VOLUMEMINUS = 114;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		initUmeng() ;
		
		// 设置程序异常监听
		AppCrashHandler crashHandler = AppCrashHandler.getInstance();
		crashHandler.init(this);
		
	
		System.loadLibrary("mqm");
		
		// SharedPreferences
		sharedPreferences = this.getSharedPreferences(AppContext.class.getName(), Context.MODE_PRIVATE);
		
		
		initPath();
		
		initMeasure();
		
		initMQScript();
		
		initIPCJar();
		
		initShake();
		
		initlService();
		
		statistics();
		
	}
	
	private void initUmeng() {
		MobclickAgent.openActivityDurationTrack(false) ;
    }
	
	/**
	 * 初始化路径相关
	 */
	private void initPath(){
		PATH_APPFILE = getFilesDir().getAbsolutePath();
		PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
		PATH_PACKAGENAME_LOG = FileUtils.makePath(FileUtils.makePath(PATH_SDCARD, getPackageName()), "log");
		
		createDirs();
	}
	
	private void createDirs(){
		File logFile = new File(PATH_PACKAGENAME_LOG);
		if(!logFile.exists()){
			logFile.mkdirs();
		}
	}
	
	/**
	 * 初始化屏幕参数
	 */
	public void initMeasure(){
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		DisplayMetrics dm = new DisplayMetrics();
		
		windowManager.getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		
		display = windowManager.getDefaultDisplay();
	}
	
	/**
	 * 初始化服务
	 */
	private void initlService(){
		startService(new Intent(this, PhoneStateService.class));
	}
	
	/**
	 * 初始化IPC环境
	 */
	private void initIPCJar(){
		Intent intent = new Intent(this, LocalServerService.class);
		intent.putExtra(IpcConst.LOCAL_SERVER_ACT, IpcConst.START_LOCAL_SERVER);
		startService(intent);
		
		MqAgent.getInstance().registerHanderA(handler);
		MqAgent.getInstance().SetResolutionX(widthPixels);
		MqAgent.getInstance().SetResolutionY(heightPixels);
	}
	
	/**
	 * 初始化脚本数据
	 */
	private void initMQScript(){
		File lcFile = new File(FileUtils.makePath(PATH_APPFILE, "script.lc"));
		File propFile = new File(FileUtils.makePath(PATH_APPFILE, "script.prop"));
		File atcFile = new File(FileUtils.makePath(PATH_APPFILE, "script.atc"));
		File uiFile = new File(FileUtils.makePath(PATH_APPFILE, "script.ui"));
		File rtdFile = new File(FileUtils.makePath(PATH_APPFILE, "script.rtd"));
		File cfgFile = new File(FileUtils.makePath(PATH_APPFILE, "script.cfg"));
		
		try {
			mScript = JsonUtils.parPropJson(getAssets().open("script.prop"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		mScript.setLcFile(lcFile);
		mScript.setPropFile(propFile);
		mScript.setAtcFile(atcFile);
		mScript.setUiFile(uiFile);
		mScript.setRtdFile(rtdFile);
		mScript.setCfgFile(cfgFile);
	}
	
	
	
	public int getInteger(int id){
		return getResources().getInteger(id);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 音量键监听开始
	///////////////////////////////////////////////////////////////////////////
	public void keyEventRsp(int which) {
		if (sharedPreferences.getBoolean("com.zalrezo.elfin.activity.SettingActivity.swtVolumeKeyCtrl", true)) {
			switch (which) {
			case VOLUMEPLUS:
				if (STATE_SCRIPT == 1) {
					runScript();
				}
				break;
			case VOLUMEMINUS:
				if (STATE_SCRIPT == 2) {
					MqAgent.getInstance().stopScript();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * ShakeListener:摇一摇停止脚本
	 */
	public static class ShakeListener implements SensorEventListener {
		// 速度阈值
		private static final int SPEED_SHRESHOLD = 3000;
		// 更新间隔
		private static final int UPTATE_INTERVAL_TIME = 100;
		// 传感器管理器
		private SensorManager sensorManager;
		// 传感器
		private Sensor sensor;
		// 重力感应监听器
		private OnShakeListener onShakeListener;
		// 上下文
		private Context mContext;
		// 上次更新时间
		private long lastUpdateTime;
		// 上次X坐标值
		private float lastX;
		// 上次Y坐标值
		private float lastY;
		// 上次Z坐标值
		private float lastZ;

		public ShakeListener(Context c) {
			mContext = c;
			start();
		}

		// 开始
		public void start() {
			// 获得传感器管理器
			sensorManager = (SensorManager) mContext
					.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null) {
				// 获得重力传感器
				sensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			// 注册
			if (sensor != null) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}

		// 停止检测
		public void stop() {
			sensorManager.unregisterListener(this);
		}

		// 设置重力感应监听器
		public void setOnShakeListener(OnShakeListener listener) {
			onShakeListener = listener;
		}

		// 重力感应器感应获得变化数据
		public void onSensorChanged(SensorEvent event) {
			// 现在检测时间
			long currentUpdateTime = System.currentTimeMillis();
			// 两次检测的时间间隔
			long timeInterval = currentUpdateTime - lastUpdateTime;
			// 判断是否达到了检测时间间隔
			if (timeInterval < UPTATE_INTERVAL_TIME)
				return;
			// 现在的时间变成last时间
			lastUpdateTime = currentUpdateTime;
			// 获得x,y,z坐标
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// 获得x,y,z的变化值
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			// 将现在的坐标变成last坐标
			lastX = x;
			lastY = y;
			lastZ = z;
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
					+ deltaZ * deltaZ)
					/ timeInterval * 10000;
			// 达到速度阀值，发出提示
			if (speed >= SPEED_SHRESHOLD) {
				onShakeListener.onShake();
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		// 摇一摇接口
		public interface OnShakeListener {
			public void onShake();
		}
	}

	// 处理MqAgent回传的消息：更新脚本状态、悬浮窗，以及音量键事件
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case Command.RUN_SCRIPT_OK:
				STATE_SCRIPT = 2;
				startVibrator();
				if (mElfinFloatView != null) {
					mElfinFloatView.upadateElfinImages();
				}
				break;
			case Command.SCRIPT_IS_RUNNING:
				STATE_SCRIPT = 2;
				if (mElfinFloatView != null) {
					mElfinFloatView.upadateElfinImages();
				}
				break;
			case Command.STOP_SCRIPT_OK:
				STATE_SCRIPT = 1;
				startVibrator();
				if (mElfinFloatView != null) {
					mElfinFloatView.upadateElfinImages();
				}
				break;
			case Command.RUN_SCRIPT_FAILED:
				STATE_SCRIPT = 1;
				if (mElfinFloatView != null) {
					mElfinFloatView.upadateElfinImages();
				}
				break;
			case Command.STOP_SCRIPT_EXCEPTION:
				STATE_SCRIPT = 1;
				if (mElfinFloatView != null) {
					mElfinFloatView.upadateElfinImages();
				}
				break;
			case Command.STOP_SCRIPT_TIMEOUT:
				if (mElfinFloatView != null) {
					mElfinFloatView.upadateElfinImages();
				}
				break;
			case Command.POS_CONTORLBAR:
				if (mElfinFloatView != null) {
					mElfinFloatView.upadateElfinImages();
				}
				break;
			case Command.KEY_EVENT: // 音量键事件
				keyEventRsp(msg.arg1);
				break;
			default:
				break;
			}

		}
	};
	
	public void backApp(){
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		ComponentName cn = runningTaskInfos.get(0).topActivity;
		String packageName = cn.getPackageName();
		if(!getPackageName().equals(packageName)){
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(intent);
		}
		mElfinFloatView.setVisibility(View.GONE);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 摇一摇控件初始化
	///////////////////////////////////////////////////////////////////////////
	private void initShake() {
		// 初始化震动
		final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		final ShakeListener mShakeListener = new ShakeListener(this);
		mShakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						if (sharedPreferences.getBoolean(
								"com.zalrezo.elfin.activity.SettingActivity.swtWaggleStop",
								true)) {
							// 检测到摇晃，执行相应的操作
							
							MqAgent.getInstance().stopScript();
							if (MQRunner.getInstance().getState() == MQRunner.State.RUNNING) {
								mShakeListener.stop();
								vibrator.vibrate(new long[] { 500, 200, 500,
										200 }, -1);
								new Handler().postDelayed(new Runnable() {
									public void run() {
										// 取消震动
										vibrator.cancel();
										mShakeListener.start();
									}
								}, 1500);
							}
							
						}
					}
				});
	}
	
	/***
	 * 启动震动
	 */
	private void startVibrator(){
		// 震动
		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		if (sharedPreferences.getBoolean(
				"com.zalrezo.elfin.activity.SettingActivity.swtVibration",
				true)) {
			vibrator.vibrate(1000);
		}
	}
	
	
	private void createElfinFloatView(){
		DeleteFloatView deleteFloatView = new DeleteFloatView(this);
		mElfinFloatView = new ElfinFloatView(this, deleteFloatView);
		windowManager.addView(deleteFloatView, deleteFloatView.getLayoutParams());
		windowManager.addView(mElfinFloatView, mElfinFloatView.getLayoutParams());
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 刷新按钮
			mElfinFloatView.rotateScreen();
		}
	}
	
	public void showFloatView(){
		if(mElfinFloatView == null){
			createElfinFloatView();
		}else{
			mElfinFloatView.rotateScreen() ;
		}
		if (sharedPreferences.getBoolean("com.zalrezo.elfin.activity.SettingActivity.swtFloatviewCtrl", true)) {
			mElfinFloatView.setVisibility(View.VISIBLE);
		} else {
			mElfinFloatView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		MqAgent.getInstance().notifyRotationStatus(display.getRotation());
		if(mElfinFloatView != null)
		   mElfinFloatView.rotateScreen();
	}
	
	private void statistics(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpTools httpTools = new HttpTools(AppContext.this);
				String url = "http://m.redirect.statvendor.example:1311/submitlog.html";
				String statisticsUrl = httpTools.doGet(url).trim();
				statisticsUrl = "http://" + statisticsUrl + ":1312/appVisitLog.aspx";
				String IMEI = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
				WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiMgr.getConnectionInfo();
				String macAddress = info.getMacAddress();
				String device_code = "device_code";
				String app_packagename = "app_packagename";
				String app_name = "app_name";
				String log_status = "log_status";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(device_code, IMEI + "_" + macAddress));
				params.add(new BasicNameValuePair(app_packagename, getPackageName()));
				params.add(new BasicNameValuePair(app_name, getString(R.string.app_name)));
				params.add(new BasicNameValuePair(log_status, "1"));
				httpTools.doPost(statisticsUrl, params);
			}
		}).start();
	}
	
	public void showToastCenter(final int resId){
		Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);        
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public void showToast(final int resId){
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(final String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	public void runScript() {
		
		commonLog.e("运行脚本runScript");
		mElfinFloatView.changeToolBarState(false);
		MqAgent.getInstance().notifyRotationStatus(display.getRotation());
		Script4Run script4Run = new Script4Run();
		script4Run.atcPath = mScript.getAtcFile().getAbsolutePath();
		script4Run.uiCfgPath = mScript.getCfgFile().getAbsolutePath();
		script4Run.lcPath = mScript.getLcFile().getAbsolutePath(); // lc脚本
		
		MqAgent.getInstance().runScript(script4Run); // 运行脚本
	}
	
	public Script4Run getScript4Run(){
		Script4Run script4Run = new Script4Run();
		script4Run.atcPath = mScript.getAtcFile().getAbsolutePath();
		script4Run.uiCfgPath = mScript.getCfgFile().getAbsolutePath();
		return script4Run;
	}
}
