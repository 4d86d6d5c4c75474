package com.zalrezo.elfin.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.mobileanjian.ipc.MqAgent;

/** 监听来电：来电时停止脚本 */
public class PhoneStateService extends Service {

	private TelephonyManager telephonyManager;

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			AppContext appContext = (AppContext) getApplicationContext();
			// Stops the script only on ringing, only while it runs, and only if the setting is on;
			// the setting defaults to on.
			if (state == TelephonyManager.CALL_STATE_RINGING && appContext.STATE_SCRIPT == 2
					&& appContext.sharedPreferences.getBoolean("com.zalrezo.elfin.activity.SettingActivity.swtCallStop", true)) {
				MqAgent.getInstance().stopScript();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		// Unregister here so the listener does not outlive the service.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound.
		return null;
	}
}
