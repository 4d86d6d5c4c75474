package com.zalrezo.elfin.floatview;

import static android.view.MotionEvent.*;
import static android.view.View.*;
import static com.nanpjjjljkjojijmjpjiji.zuduia.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.res.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.sun.net.httpserver.*;
import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.activity.MainActivity;
import com.zalrezo.elfin.dialog.*;
import com.zalrezo.elfin.entity.ScriptLog;
import com.zalrezo.elfin.util.FileUtils;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ElfinFloatViewTest {
	/**
	 * Preference key prefix of the settings screen; switch keys append "swt" and the switch name.
	 */
	private static final String KEY = "com.zalrezo.elfin.activity.SettingActivity.";
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	/**
	 * Views currently added to the window manager, including the float view and the delete target.
	 */
	private List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private ElfinFloatView show() {
		app.showFloatView();
		return app.mElfinFloatView;
	}

	/**
	 * Shows the float view, clicks one of its buttons and returns the dialog that opens.
	 */
	private Dialog open(int button) {
		show().findViewById(button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static SettingDialog settings(Dialog options) {
		options.findViewById(scriptui_imageview_setting).performClick();
		return (SettingDialog) ShadowDialog.getLatestDialog();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier done) throws Exception {
		// At most 100 rounds of 50 ms; it never fails by itself, so callers assert afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++, Thread.sleep(50)) idle();
	}

	private static void touch(View fv, int action, float x, float y) {
		// Events go to the logo, which carries the drag handling.
		fv.findViewById(elfin_imageview_logo).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void drag(View fv, float x, float y) {
		touch(fv, ACTION_DOWN, 0, 0);
		touch(fv, ACTION_MOVE, x, y);
		touch(fv, ACTION_UP, x, y);
	}

	@Test
	public void startShowsControl() throws Exception {
		System.setProperty("http.agent", "Dalvik");
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(btn_option_start).performClick();
		await(() -> app.mElfinFloatView != null);
		var fv = app.mElfinFloatView;
		assertEquals(VISIBLE, fv.getVisibility());
		// With float view control off and the view placed below the screen, showing again must not
		// add it a second time, must clamp y to heightPixels minus its height, and hides it.
		app.sharedPreferences.edit().putBoolean(KEY + "swtFloatviewCtrl", false).apply();
		fv.getLayoutParams().y = 5000;
		show();
		assertEquals(1, Collections.frequency(windows(), fv));
		assertEquals(app.heightPixels - fv.getHeight(), fv.getLayoutParams().y);
		assertEquals(GONE, fv.getVisibility());
	}

	@Test
	public void optionsRestoreAndSave() throws Exception {
		var cfg = app.mScript.getCfgFile().toPath();
		// %b fills cb_sound, %d spn_mode and %s edt_count; the files are compared as exact
		// strings, so key order matters.
		var json = "{\"cb_sound\":%b,\"cb_auto\":true,\"spn_mode\":%d,\"edt_count\":\"%s\",\"edt_role\":\"\"}";
		FileUtils.copyToFile(app.getAssets().open("script.ui"), app.mScript.getUiFile());
		open(elfin_imageview_option);
		// Opening the options with no config file writes one from the controls' defaults.
		assertEquals(String.format(json, false, 1, "10"), Files.readString(cfg));
		Files.writeString(cfg, String.format(json, true, 2, "7"));
		// Values stored in the config are loaded into the controls on open.
		Dialog d = open(elfin_imageview_option);
		CheckBox sound = d.findViewById(scriptui_scrollview).findViewWithTag("cb_sound");
		assertTrue(sound.isChecked());
		sound.setChecked(false);
		// Saving writes every named control and closes the dialog.
		d.findViewById(scriptui_button_savesetting).performClick();
		assertFalse(d.isShowing());
		assertEquals(String.format(json, false, 2, "7"), Files.readString(cfg));
		Files.writeString(cfg, "{\"cb_sound\":true,\"edt_count\":\"7\"}"); // keys it lacks keep the controls' defaults
		open(elfin_imageview_option);
		assertEquals(String.format(json, true, 1, "7"), Files.readString(cfg));
		// A control without a name is never written; only edt_count remains.
		Files.writeString(app.mScript.getUiFile().toPath(), "{\"MainLayout\":{\"CheckBox\":{\"text\":\"no name\"},\"EditText\":{\"name\":\"edt_count\"}}}");
		open(elfin_imageview_option);
		assertEquals("{\"edt_count\":\"7\"}", Files.readString(cfg));
	}

	@Test
	public void descriptionOrNone() throws Exception {
		Dialog d = open(elfin_imageview_rtd);
		assertEquals("file:///android_asset/script.rtd", shadowOf((WebView) d.findViewById(scriptrtd_webview)).getLastLoadedUrl());
		// Replacing the application's mBase by reflection changes what getAssets returns without
		// restarting the app.
		var base = ContextWrapper.class.getDeclaredField("mBase");
		base.setAccessible(true);
		base.set(app, new ContextWrapper((Context) base.get(app)) {
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets(); // a package without script.rtd
			}
		});
		d = open(elfin_imageview_rtd);
		assertEquals(GONE, d.findViewById(scriptrtd_webview).getVisibility());
		assertEquals(VISIBLE, d.findViewById(scriptrtd_textview_nortd).getVisibility());
	}

	@Test
	public void backToApp() {
		var main = new ComponentName(app, MainActivity.class);
		var top = new ActivityManager.RunningTaskInfo();
		// With another app on top, back starts MainActivity and hides the float view; with
		// MainActivity already on top nothing is started.
		top.topActivity = new ComponentName("home", "Home");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(top));
		open(elfin_imageview_back);
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		assertEquals(GONE, app.mElfinFloatView.getVisibility());
		top.topActivity = main;
		open(elfin_imageview_back);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void dropOnDeleteHides() {
		var fv = show();
		View delete = windows().stream().filter(v -> v instanceof DeleteFloatView).findFirst().get();
		for (int button : new int[] {hidefw_button_cancel, hidefw_button_ok}) {
			assertEquals(VISIBLE, fv.getVisibility());
			touch(fv, ACTION_DOWN, 0, 0);
			// A drag to 160, 460 ends over the delete target, which shows only while dragging.
			// Cancel keeps the float view and OK hides it.
			touch(fv, ACTION_MOVE, 160, 460);
			assertEquals(VISIBLE, delete.getVisibility());
			touch(fv, ACTION_UP, 160, 460);
			assertEquals(GONE, delete.getVisibility());
			ShadowDialog.getLatestDialog().findViewById(button).performClick();
		}
		assertEquals(GONE, fv.getVisibility());
	}

	@Test
	public void rotationKeepsOnScreen() {
		var fv = show();
		// A drop left of the edge is not a delete. After turning to landscape the view is pulled
		// back on screen: x becomes 0 and y the bottom edge.
		drag(fv, -50, 470);
		assertNull(ShadowDialog.getLatestDialog());
		RuntimeEnvironment.setQualifiers("+land");
		app.onConfigurationChanged(app.getResources().getConfiguration());
		assertEquals(0, fv.getLayoutParams().x);
		assertEquals(app.heightPixels - fv.getHeight(), fv.getLayoutParams().y);
	}

	@Test
	public void settingSwitches() {
		var s = settings(open(elfin_imageview_option));
		View fv = app.mElfinFloatView;
		// The float view switch comes last, so every other switch is already off when it is
		// clicked.
		int[] ids = {setting_swtich_call_stop, setting_swtich_waggle_stop, setting_swtich_vibration, setting_swtich_volume_key_ctrl, setting_swtich_floatview_ctrl};
		String[] keys = {"swtCallStop", "swtWaggleStop", "swtVibration", "swtVolumeKeyCtrl", "swtFloatviewCtrl"};
		for (int k = 0; k < 5; k++) {
			s.findViewById(ids[k]).performClick();
			// Each click turns its switch off except the last: with volume keys off, float view
			// control refuses, stays on and toasts.
			assertEquals(keys[k], k == 4, app.sharedPreferences.getBoolean(KEY + keys[k], true));
		}
		assertEquals(app.getString(R.string.setting_illegal), ShadowToast.getTextOfLatestToast());
		Switch volume = s.findViewById(ids[3]), floatview = s.findViewById(ids[4]);
		assertTrue(floatview.isChecked());
		assertEquals(VISIBLE, fv.getVisibility());
		// With volume keys on again the float view may go off and is hidden; then volume keys
		// refuse to go off, making the second toast.
		volume.performClick();
		floatview.performClick();
		assertEquals(GONE, fv.getVisibility());
		volume.performClick();
		assertTrue(volume.isChecked());
		assertEquals(2, ShadowToast.shownToastCount());
		floatview.performClick();
		assertEquals(VISIBLE, fv.getVisibility());
	}

	@Test
	public void settingLastLogAndBack() throws Exception {
		var dir = new File(app.PATH_PACKAGENAME_LOG);
		Dialog options = open(elfin_imageview_option);
		var s = settings(options);
		s.findViewById(setting_button_scriptlog).performClick();
		assertEquals(app.getString(R.string.No_ScriptLog), ShadowToast.getTextOfLatestToast());
		s.findViewById(setting_dialog_imageview_back).performClick();
		idle();
		assertFalse(s.isShowing());
		assertTrue(options.isShowing());
		// t doubles before each use, giving 200000, 400000 and 800000: new.log is the newest log,
		// while newer.txt is newer but is not a log.
		long t = 100000;
		for (String n : new String[] {"old.log", "new.log", "newer.txt"}) {
			new File(dir, n).createNewFile();
			new File(dir, n).setLastModified(t += t);
		}
		settings(options).findViewById(setting_button_scriptlog).performClick();
		idle();
		var i = shadowOf(app).getNextStartedActivity();
		// The intent flags a last-log request and carries the chosen log.
		assertTrue(i.getBooleanExtra(KEY + "FlagLastLog", false));
		assertEquals("new.log", ((ScriptLog) i.getParcelableExtra("com.zalrezo.elfin.activity.ScriptLogActivity.ScriptLog")).getName());
		// Opening the log also closes the options dialog.
		assertFalse(options.isShowing());
	}

	@Test
	public void settingUpdate() throws Exception {
		String[] reply = {""};
		var server = HttpsServer.create();
		server.setHttpsConfigurator(new HttpsConfigurator(javax.net.ssl.SSLContext.getDefault()));
		// Retries binding every 100 ms for about 30 seconds, since a server stopped just before
		// may still hold the address.
		for (int i = 0; ; i++, Thread.sleep(100)) try { server.bind(new InetSocketAddress("127.0.0.2", 443), 0); break; } catch (BindException e) { if (i > 300) throw e; }
		// A length of 0 in sendResponseHeaders makes the response chunked, so the body may be any
		// length, including empty.
		server.createContext("/api/Update", x -> { x.sendResponseHeaders(200, 0); x.getResponseBody().write(reply[0].getBytes()); x.close(); });
		server.start();
		try {
			var s = settings(open(elfin_imageview_option));
			s.findViewById(setting_button_update).performClick();
			await(() -> ShadowToast.getLatestToast() != null);
			assertEquals(app.getString(R.string.update_newest), ShadowToast.getTextOfLatestToast());
			reply[0] = "[]";
			s.findViewById(setting_button_update).performClick();
			await(() -> ShadowToast.shownToastCount() == 2);
			assertEquals(app.getString(R.string.update_newest), ShadowToast.getTextOfLatestToast());
			// Even a listed update without notice or download path opens the dialog.
			reply[0] = "[{\"FileSize\":\"1.5\",\"UpdateType\":1}]";
			s.findViewById(setting_button_update).performClick();
			await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.stop(0);
		}
	}
}
