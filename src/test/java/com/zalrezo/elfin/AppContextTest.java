package com.zalrezo.elfin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zalrezo.elfin.log.AppCrashHandler;
import com.zalrezo.elfin.services.PhoneStateService;
import com.zalrezo.mobileanjian.ipc.LocalServerService;
import com.zalrezo.mobileanjian.ipc.MqAgent;
import com.zalrezo.mobileanjian.ipc.stuff.DeviceInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	/**
	 * Robolectric creates the Application before the test runs, so only the effects of
	 * AppContext.onCreate are checked.
	 */
	@Test
	public void startRunsEveryStep() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertSame(AppCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/log").isDirectory());
		File[] files = { app.mScript.getLcFile(), app.mScript.getPropFile(), app.mScript.getAtcFile(), app.mScript.getUiFile(),
				app.mScript.getRtdFile(), app.mScript.getCfgFile() };
		String[] exts = { "lc", "prop", "atc", "ui", "rtd", "cfg" };
		// Each script file is filesDir/script.<ext>, for example files/script.lc.
		for (int i = 0; i < exts.length; i++)
			assertEquals(new File(app.getFilesDir(), "script." + exts[i]), files[i]);
		int width = app.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, app.widthPixels);
		assertEquals(width, DeviceInfo.getScreenResolutionX());
		assertEquals(app.heightPixels, DeviceInfo.getScreenResolutionY());
		// Message 8 to the handler AppContext registered with MqAgent sets STATE_SCRIPT to 1 once
		// the main looper runs it.
		MqAgent.getInstance().getHanderS().sendEmptyMessage(8);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, app.STATE_SCRIPT);
		// LocalServerService is expected with lserver_act 1, then PhoneStateService.
		Intent ipc = shadowOf(app).getNextStartedService();
		assertEquals(LocalServerService.class.getName(), ipc.getComponent().getClassName());
		assertEquals(1, ipc.getIntExtra("lserver_act", 0));
		assertEquals(PhoneStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
