package com.zalrezo.ad.intf;

import static com.zalrezo.ad.constant.AdConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import com.zalrezo.ad.activity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

@RunWith(RobolectricTestRunner.class)
public class AdInterfaceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final String pkg = app.getPackageName();
	/**
	 * A built WebActivity, so that finish and start calls made through the bridge can be checked.
	 */
	private final Activity page = Robolectric.buildActivity(WebActivity.class).setup().get();
	private final AdInterface js = new AdInterface(page);

	@Test
	public void installInfoTellsEachPackage() {
		// The input is a bracketed, unquoted, comma-separated list. Status is the string "true" or
		// "false", not a boolean.
		assertEquals("[{\"apkname\":\"" + pkg + "\",\"Status\":\"true\"},{\"apkname\":\"no.app\",\"Status\":\"false\"}]", js.GetApkInstallInfo("[" + pkg + ",no.app]"));
	}

	@Test
	public void actionEnqueuesDownload() {
		// The download id is kept as a string in JAR_SP_NAME under DOWMLOAD_ID. The file takes the
		// given name plus ".apk".
		js.Action("http://dl.example/game.apk", "game");
		long id = Long.parseLong(app.getSharedPreferences(JAR_SP_NAME, 0).getString(DOWMLOAD_ID, null));
		ShadowRequest r = shadowOf(shadowOf(page.getSystemService(DownloadManager.class)).getRequest(id));
		assertEquals("http://dl.example/game.apk game.apk", r.getUri() + " " + r.getDestination().getLastPathSegment());
	}

	@Test
	public void startApkLaunchesInstalledOnly() {
		// An unknown package starts nothing. The test app's own package counts as installed.
		js.StartApk("no.app");
		assertNull(shadowOf(app).getNextStartedActivity());
		js.StartApk(pkg);
		assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void changePageAndBack() {
		// 0 opens RootCourseActivity with the address in URL_EXTRA_KEY; 1 finishes the page and
		// ignores the address.
		js.ChangePage(0, "http://g.example/m");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(RootCourseActivity.class.getName() + " http://g.example/m", next.getComponent().getClassName() + " " + next.getStringExtra(URL_EXTRA_KEY));
		js.ChangePage(1, null);
		assertTrue(page.isFinishing());
		Activity other = Robolectric.buildActivity(WebActivity.class).setup().get();
		new AdInterface(other).onBack();
		assertTrue(other.isFinishing());
	}
}
