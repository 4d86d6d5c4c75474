package com.zalrezo.elfin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.viewpagerindicator.TabPageIndicator;
import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.dialog.MIUIGuideDialog;
import com.zalrezo.elfin.services.PhoneStateService;
import com.zalrezo.elfin.util.FileUtils;
import com.zalrezo.mobileanjian.ipc.LocalServerService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final List<Runnable> tasks = new ArrayList<>();
	private AppContext app;
	private ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp() {
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
		app = (AppContext) RuntimeEnvironment.getApplication();
		// AsyncTasks are queued rather than run, so start() can run them at a known point.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
	}

	/** Starts MainActivity, runs the script copy, writes ui over the copied script.ui if given, then builds the options. */
	ScrollView start(String ui) throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs a snapshot of the queue. Tasks queued while it runs are cleared without being run.
		for (Runnable task : new ArrayList<>(tasks)) task.run();
		tasks.clear();
		// Written after the copy task has run, so it replaces the copied script.ui before the
		// looper builds the options.
		if (ui != null) org.apache.commons.io.FileUtils.writeStringToFile(app.mScript.getUiFile(), ui, "UTF-8");
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(R.id.scrollview_ui);
	}

	private <T extends View> T tag(String tag) {
		return activity.findViewById(R.id.scrollview_ui).findViewWithTag(tag);
	}

	private JSONObject cfg() throws Exception {
		return new JSONObject(FileUtils.readTextFile(app.mScript.getCfgFile()));
	}

	private void clickStartAndWait(boolean forDialog) throws Exception {
		activity.findViewById(R.id.btn_option_start).performClick();
		// Waits up to 100 × 30 ms, 3 s in all, for a dialog or for STATE_SCRIPT to reach 1.
		for (int i = 0; i < 100 && (forDialog ? ShadowDialog.getLatestDialog() == null : app.STATE_SCRIPT != 1); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void appStartShowsTwoTabsAndScriptOptions() throws Exception {
		ScrollView options = start(null);
		ViewGroup tabs = (ViewGroup) ((TabPageIndicator) activity.findViewById(R.id.indicator)).getChildAt(0);
		String[] titles = app.getResources().getStringArray(R.array.tab_titles);
		assertEquals(2, tabs.getChildCount());
		for (int i = 0; i < 2; i++) assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		assertTrue(options.getChildAt(0) instanceof LinearLayout);
		for (String name : new String[] { "tv_title", "edt_count", "spn_mode", "cb_sound", "edt_role", "cb_auto" })
			assertNotNull(name, tag(name));
	}

	@Test
	public void mainScreenTitleSettingsBackAndExit() throws Exception {
		start(null);
		assertEquals(app.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		// The default screen size is not a listed resolution, so the line shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_resolution_unsupport).getVisibility());
		activity.findViewById(R.id.img_title_right).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Back moves the task to the background instead of finishing.
		activity.onBackPressed();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		((CheckBox) tag("cb_sound")).setChecked(true);
		// Exit saves the option values to the cfg file, stops both services and finishes.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_exit));
		assertTrue(cfg().getBoolean("cb_sound"));
		List<String> stopped = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) stopped.add(i.getComponent().getClassName());
		assertTrue(stopped.contains(PhoneStateService.class.getName()) && stopped.contains(LocalServerService.class.getName()));
		assertTrue(activity.isFinishing());
	}

	/**
	 * At mdpi 1 dp is 1 px, so this screen is 720×1280 pixels, a listed size.
	 */
	@Test
	@Config(qualifiers = "w720dp-h1280dp-mdpi")
	public void listedResolutionHidesTheUnsupportedLine() throws Exception {
		start(null);
		assertEquals(View.GONE, activity.findViewById(R.id.tv_resolution_unsupport).getVisibility());
	}

	/**
	 * The same size turned to 1280×720 is accepted as well.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
	public void listedResolutionTurnedHidesTheUnsupportedLine() throws Exception {
		start(null);
		assertEquals(View.GONE, activity.findViewById(R.id.tv_resolution_unsupport).getVisibility());
	}

	@Test
	public void optionControlsFollowScriptUi() throws Exception {
		// The expected values come from the bundled script.ui asset.
		start(null);
		TextView title = tag("tv_title"), count = tag("tv_count"), mode = tag("tv_mode");
		assertEquals(18f, title.getTextSize(), 0);
		assertEquals(200, count.getMinWidth());
		assertEquals(60, mode.getMinHeight());
		EditText edtCount = tag("edt_count"), edtRole = tag("edt_role");
		assertEquals("输入次数", edtCount.getHint().toString());
		assertEquals("10", edtCount.getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, edtCount.getInputType());
		// The first filter limits input to 3 characters, so the count is at most 999.
		assertEquals(3, ((InputFilter.LengthFilter) edtCount.getFilters()[0]).getMax());
		assertEquals(16f, edtCount.getTextSize(), 0);
		assertNotEquals(InputType.TYPE_CLASS_NUMBER, edtRole.getInputType());
		assertEquals(300, edtRole.getMinWidth());
		Spinner spinner = tag("spn_mode");
		assertEquals(3, spinner.getCount());
		assertEquals("省电", spinner.getItemAtPosition(2));
		assertEquals(1, spinner.getSelectedItemPosition());
		CheckBox sound = tag("cb_sound"), auto = tag("cb_auto");
		assertFalse(sound.isChecked());
		assertEquals(8f, sound.getTextSize(), 0);
		// cb_sound sits in a horizontal row that shares a parent with the spinner.
		LinearLayout inner = (LinearLayout) sound.getParent();
		assertEquals(LinearLayout.HORIZONTAL, inner.getOrientation());
		assertSame(spinner.getParent(), inner.getParent());
		assertTrue(auto.isChecked());
		assertEquals("自动战斗", auto.getText().toString());
		assertEquals(60, auto.getMinHeight());
	}

	@Test
	public void scriptFilesCopiedAndOptionsRestoredFromCfg() throws Exception {
		start(null);
		for (String ext : new String[] { "lc", "prop", "atc", "ui", "rtd" })
			assertEquals(org.apache.commons.io.IOUtils.toString(app.getAssets().open("script." + ext), "UTF-8"),
					FileUtils.readTextFile(new File(app.getFilesDir(), "script." + ext)));
		assertEquals("10", cfg().getString("edt_count"));
		assertEquals(1, cfg().getInt("spn_mode"));
		String chosen = "{\"cb_auto\":false,\"cb_sound\":true,\"spn_mode\":2,\"edt_count\":\"5\",\"edt_role\":\"abc\"}";
		org.apache.commons.io.FileUtils.writeStringToFile(app.mScript.getCfgFile(), chosen, "UTF-8");
		// Pause and resume reload the cfg values into the existing controls.
		controller.pause().resume();
		// Checked twice: after the resume, and after a fresh start reading the same cfg.
		for (int run = 0;; run++) {
			assertFalse(((CheckBox) tag("cb_auto")).isChecked());
			assertTrue(((CheckBox) tag("cb_sound")).isChecked());
			assertEquals(2, ((Spinner) tag("spn_mode")).getSelectedItemPosition());
			assertEquals("5", ((EditText) tag("edt_count")).getText().toString());
			assertEquals("abc", ((EditText) tag("edt_role")).getText().toString());
			if (run == 1) break;
			start(null);
		}
		org.apache.commons.io.FileUtils.writeStringToFile(app.mScript.getCfgFile(), "{\"cb_sound\":false,\"edt_count\":\"6\"}", "UTF-8");
		start(null); // keys it lacks keep what the controls show
		assertEquals("6", ((EditText) tag("edt_count")).getText().toString());
		// The missing keys are written back from the controls, so spn_mode returns to 1.
		assertEquals(1, cfg().getInt("spn_mode"));
	}

	@Test
	public void invalidScriptUiLeavesDefaultView() throws Exception {
		// A ui file that is not JSON keeps the ScrollView's single default child.
		ScrollView options = start("MainLayout: not json");
		assertEquals(1, options.getChildCount());
		assertFalse(options.getChildAt(0) instanceof LinearLayout);
	}

	@Test
	public void namelessControlIsNotSaved() throws Exception {
		// Only named controls are saved, so the nameless CheckBox leaves no key.
		start("{\"MainLayout\":{\"CheckBox\":{\"text\":\"no name\"},\"CheckBox\":{\"name\":\"cb_sound\"}}}");
		assertEquals("{\"cb_sound\":false}", cfg().toString());
	}

	@Test
	public void startWhenRootedSavesOptionsAndShowsFloatView() throws Exception {
		start(null);
		((CheckBox) tag("cb_sound")).setChecked(true);
		// The options are saved before the run starts.
		clickStartAndWait(false);
		assertEquals(1, app.STATE_SCRIPT);
		assertTrue(cfg().getBoolean("cb_sound"));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertEquals(View.VISIBLE, app.mElfinFloatView.getVisibility());
	}

	@Test
	public void startOnMiuiGuidesFirstTimeThenRuns() throws Exception {
		// An agent containing MIUI takes the guide path.
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; MIUI/V14.0.1)");
		start(null);
		// The first start only shows the guide and does not run the script.
		clickStartAndWait(true);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MIUIGuideDialog);
		assertEquals(0, app.STATE_SCRIPT);
		// OK opens the MIUI permission editor for this package and dismisses the guide.
		ShadowDialog.getLatestDialog().findViewById(R.id.miuiguide_button_ok).performClick();
		Intent perm = shadowOf(app).getNextStartedActivity();
		assertEquals("miui.intent.action.APP_PERM_EDITOR", perm.getAction());
		assertEquals(app.getPackageName(), perm.getStringExtra("extra_pkgname"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The guide shows only the first time, so the next start runs.
		clickStartAndWait(false);
		assertEquals(1, app.STATE_SCRIPT);
		assertNotNull(app.mElfinFloatView);
	}

	@Test
	public void descriptionTabShowsScriptRtd() throws Exception {
		start(null);
		WebView web = activity.findViewById(R.id.webview_description);
		// The description loads from the assets, not from the copy in filesDir.
		assertEquals("file:///android_asset/script.rtd", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_description_nortd).getVisibility());
	}
}
