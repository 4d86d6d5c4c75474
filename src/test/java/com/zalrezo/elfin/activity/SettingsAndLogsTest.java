package com.zalrezo.elfin.activity;

import static com.zalrezo.elfin.dialog.UpdateDialogTest.waitFor;
import static com.nanpjjjljkjojijmjpjiji.zuduia.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.view.View;
import android.widget.*;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.services.PhoneStateService;
import com.zalrezo.mobileanjian.ipc.*;
import com.zalrezo.mobileanjian.ipc.proto.*;
import java.io.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndLogsTest {
	/**
	 * Preference keys are this class name, ".swt" and the switch name; BIG is 2048 bytes, listed
	 * as 2.00KB and long enough for the detail view to offer show-more.
	 */
	private static final String KEY = SettingActivity.class.getName() + ".swt", BIG = "x".repeat(2048);
	/**
	 * KEYS and IDS are parallel: index i of each names the same switch.
	 */
	private static final String[] KEYS = {"CallStop", "VolumeKeyCtrl", "WaggleStop", "FloatviewCtrl", "Vibration"};
	private static final int[] IDS = {swtich_setting_call_stop, swtich_setting_volume_key_ctrl, swtich_setting_waggle_stop, swtich_setting_floatview_ctrl, swtich_setting_vibration};
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	private File old, last;

	/**
	 * Modification times 1000, 2000 and 3000 make last.log the newest log; newer.txt is newer
	 * still but is not a .log file, so it is never listed.
	 */
	@Before
	public void logs() throws Exception {
		old = log("old.log", "ok", 1000);
		last = log("last.log", BIG, 2000);
		log("newer.txt", "", 3000);
	}

	private File log(String name, String text, long time) throws Exception {
		File f = new File(app.PATH_PACKAGENAME_LOG, name);
		Files.writeString(f.toPath(), text);
		f.setLastModified(time);
		return f;
	}

	private static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	private void toasted(int id) {
		assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchesShowAndSaveTheirValues() {
		// Only WaggleStop is stored off; the other switches have no stored value and start on, as
		// checked below.
		app.sharedPreferences.edit().putBoolean(KEY + "WaggleStop", false).commit();
		var a = start(SettingActivity.class);
		for (int i = 0; i < 5; i++) {
			Switch s = a.findViewById(IDS[i]);
			assertEquals(i != 2, s.isChecked());
			// Two clicks test both directions; the default passed to getBoolean is the opposite of
			// the expected value, so a missing key fails the check.
			for (int n = 0; n < 2; n++) {
				s.performClick();
				assertEquals(s.isChecked(), app.sharedPreferences.getBoolean(KEY + KEYS[i], !s.isChecked()));
			}
		}
	}

	@Test
	public void volumeKeysAndFloatViewCannotBothBeOff() {
		var a = start(SettingActivity.class);
		// On pass 0 the float view switch goes off and then volume keys are tried; pass 1 swaps
		// them. The second switch refuses to go off, stays stored on and toasts; the first is
		// switched back on.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			Switch other = a.findViewById(IDS[3 - 2 * i]), s = a.findViewById(IDS[1 + 2 * i]);
			other.performClick();
			s.performClick();
			assertTrue(s.isChecked() && app.sharedPreferences.getBoolean(KEY + KEYS[1 + 2 * i], false));
			toasted(R.string.setting_illegal);
			other.performClick();
		}
	}

	/**
	 * Calls MqAgent's non-public connection callback by reflection, so what it sends to a runner
	 * is written into the given stream.
	 */
	private static void runner(String event, OutputStream out) throws Exception {
		var m = MqAgent.class.getDeclaredMethod(event, OutputStream.class);
		m.setAccessible(true);
		m.invoke(MqAgent.getInstance(), out);
	}

	@Test
	public void exitKillsRunnerStopsServicesAndProcess() throws Exception {
		var out = new ByteArrayOutputStream();
		// The connection is opened before the exit click and closed after it; the first frame
		// written must be EXIT.
		runner("onConnected", out);
		start(SettingActivity.class).findViewById(setting_button_exitapp).performClick();
		runner("onDisconnected", out);
		var sent = Ipc.IpcPkg.parseFrom(ProtoBufDataWraper.readFrom(new ByteArrayInputStream(out.toByteArray())));
		assertEquals(IpcConst.Command.EXIT, sent.getCommand());
		// Order matters: PhoneStateService is stopped before LocalServerService.
		for (Class<?> c : new Class<?>[] {PhoneStateService.class, LocalServerService.class})
			assertEquals(c.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Opens the activity the previous click started; the log text is filled in later, so this
	 * waits until it is non-empty.
	 */
	private static ScriptLogDetailActivity detail(Activity from, String title, String text) {
		var d = Robolectric.buildActivity(ScriptLogDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		TextView t = d.findViewById(tv_scriptlogdetail_scriptlog);
		waitFor(() -> t.length() > 0);
		assertEquals(title + text, ((TextView) d.findViewById(tv_title)).getText() + t.getText().toString());
		return d;
	}

	@Test
	public void lastLogOpensNewestWithShowMoreOrToasts() {
		var s = start(SettingActivity.class);
		s.findViewById(btn_setting_scriptlog).performClick();
		View more = detail(s, "last.log", BIG).findViewById(btn_scriptlogdetail_showmore);
		assertTrue(more.isShown());
		more.performClick();
		assertEquals(ScriptLogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Only newer.txt is left, which is not a log, so the button toasts instead of opening
		// anything.
		last.delete();
		old.delete();
		s.findViewById(btn_setting_scriptlog).performClick();
		toasted(R.string.No_ScriptLog);
	}

	/**
	 * Builds row i through the adapter and reads it as name and size, for example "old.log 2B".
	 */
	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(tv_listviewitem_scriptlog_name)).getText() + " " + ((TextView) v.findViewById(tv_listviewitem_scriptlog_size)).getText();
	}

	@Test
	public void listShowsLogsNewestFirstAndOpensDetail() {
		var a = start(ScriptLogActivity.class);
		ListView list = a.findViewById(listview_scriptlog);
		assertEquals("last.log 2.00KB, old.log 2B", row(list, 0) + ", " + row(list, 1));
		// Position 1 is old.log because the list is newest first; a 2-byte log gets no show-more
		// button.
		list.performItemClick(null, 1, 1);
		assertFalse(detail(a, "old.log", "ok").findViewById(btn_scriptlogdetail_showmore).isShown());
	}

	@Test
	public void manageDeletesSelectedFromDiskAndList() {
		var a = start(ScriptLogActivity.class);
		ListView list = a.findViewById(listview_scriptlog);
		View all = a.findViewById(btn_scriptlog_selectall), del = a.findViewById(btn_scriptlog_removeall);
		// The title's right image turns on manage mode, which shows select-all, delete and a
		// checkbox per row.
		a.findViewById(img_title_right).performClick();
		assertTrue(all.isShown() && del.isShown());
		// Deleting with nothing selected only toasts and removes no file.
		del.performClick();
		toasted(R.string.scriptlog_unselect);
		CheckBox box = list.getAdapter().getView(0, null, list).findViewById(cb_listviewitem_scriptlog_select);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
		del.performClick();
		assertTrue(!last.exists() && old.exists());
		assertEquals("old.log 2B", row(list, 0));
		all.performClick();
		del.performClick();
		assertFalse(old.exists());
		assertEquals(0, list.getCount());
	}
}
