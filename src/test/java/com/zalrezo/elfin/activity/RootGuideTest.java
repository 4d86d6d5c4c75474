package com.zalrezo.elfin.activity;

import static com.zalrezo.ad.constant.AdConstants.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.zalrezo.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RootGuideTest {

	@Test
	public void startFetchesGuideThenToastsRooted() throws Exception {
		// Without su the app would open the guide page; with su it only toasts, so nothing is left
		// for the next started activity.
		Intent next = start(R.string.app_getroot); // su is on these machines
		assertEquals(null, next);
	}

	/**
	 * Used by both root tests: waits for the given toast, checks the guide URL taken from the
	 * served body, and returns the activity started afterwards, or null.
	 */
	static Intent start(int toast) throws Exception {
		try (StandIn s = new StandIn("127.0.0.3", 80, "guide.example\nx")) {
			ROOT_TYPE = ROOT_TYPE_ELFIN;
			Application app = RuntimeEnvironment.getApplication();
			String want = app.getString(toast);
			Robolectric.buildActivity(MainActivity.class).setup();
			// Up to 100 rounds of 50 ms, about five seconds, idling the main looper so results
			// from background work get posted.
			for (int i = 0; i < 100 && !want.equals(ShadowToast.getTextOfLatestToast()); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals(want, ShadowToast.getTextOfLatestToast());
			assertEquals("https://guide.example/Root.shtml", ROOT_LEAD_URL);
			return shadowOf(app).getNextStartedActivity();
		}
	}
}
