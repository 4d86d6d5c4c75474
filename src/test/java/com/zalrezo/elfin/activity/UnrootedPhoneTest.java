package com.zalrezo.elfin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.zalrezo.ad.activity.WebActivity;
import com.zalrezo.ad.constant.AdConstants;
import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.util.FileUtils;
import com.zalrezo.elfin.util.RootUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The package must be instrumented for the shadow on RootUtil, an app class, to replace isRoot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnrootedPhoneTest.ShadowUnrootedPhone.class, instrumentedPackages = "com.zalrezo.elfin.util")
public class UnrootedPhoneTest {

	/** A phone without su: this machine has one, so the device's answer stands in here. */
	@Implements(RootUtil.class)
	public static class ShadowUnrootedPhone {
		@Implementation
		public static boolean isRoot() {
			return false;
		}
	}

	@Test
	public void startFetchesGuideThenOpensIt() throws Exception {
		// The same guide fetch as in the rooted test, but without root the app opens the guide
		// page itself.
		Intent web = RootGuideTest.start(R.string.app_ungetroot);
		assertEquals("https://guide.example/Root.shtml", web.getStringExtra(AdConstants.URL_EXTRA_KEY));
	}

	@Test
	public void startButtonOpensRootGuideAndSavesNothing() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		MainActivityTest main = new MainActivityTest();
		main.setUp();
		main.start(null);
		MainActivity activity = main.activity;
		while (shadowOf(app).getNextStartedActivity() != null);
		((CheckBox) activity.findViewById(R.id.scrollview_ui).findViewWithTag("cb_sound")).setChecked(true);
		// Activities started during setup are drained first, so the next one read comes from this
		// click. Without root, start must open the guide, keep the script state at 0 and not save
		// the checked sound option.
		activity.findViewById(R.id.btn_option_start).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(AdConstants.ROOT_LEAD_URL, web.getStringExtra(AdConstants.URL_EXTRA_KEY));
		assertEquals(app.getString(R.string.app_ungetroot), ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.STATE_SCRIPT);
		assertFalse(new JSONObject(FileUtils.readTextFile(app.mScript.getCfgFile())).getBoolean("cb_sound"));
	}
}
