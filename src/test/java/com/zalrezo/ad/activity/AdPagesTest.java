package com.zalrezo.ad.activity;

import static com.zalrezo.ad.constant.AdConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.zalrezo.ad.intf.AdInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AdPagesTest {
	private static final String URL = "https://guide.example/Root.shtml";

	private static <T extends Activity> T open(Class<T> page, String url) {
		// The pages are checked against ROOT_LEAD_URL, so it is set before every build. The page's
		// own address goes in URL_EXTRA_KEY.
		ROOT_LEAD_URL = URL;
		return Robolectric.buildActivity(page, new Intent().putExtra(URL_EXTRA_KEY, url)).setup().get();
	}

	/**
	 * Every loaded page must carry the AnJianApk bridge.
	 */
	private static ShadowWebView loaded(Activity page, int id) {
		ShadowWebView web = shadowOf((WebView) page.findViewById(id));
		assertEquals(URL, web.getLastLoadedUrl());
		assertTrue(web.getJavascriptInterface("AnJianApk") instanceof AdInterface);
		return web;
	}

	@Test
	public void webPageOfflineShowsImageThatToasts() {
		// No active network is the offline case.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		View image = open(WebActivity.class, URL).findViewById(R.id.img_unroot);
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void webPageOnlineLoadsWithBridgeAndBackFollowsRootType() {
		// With OLDELFIN, back walks the history first. With no history left, the first press only
		// toasts and the second finishes.
		ROOT_TYPE = ROOT_TYPE_OLDELFIN;
		Activity page = open(WebActivity.class, URL);
		ShadowWebView web = loaded(page, R.id.appdownload_layout_webview);
		web.setCanGoBack(true);
		page.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		page.onBackPressed();
		assertEquals(1, ShadowToast.shownToastCount());
		page.onBackPressed();
		assertTrue(page.isFinishing());
		// ELFIN finishes on the first back. The test leaves ROOT_TYPE at this value.
		ROOT_TYPE = ROOT_TYPE_ELFIN;
		page = open(WebActivity.class, URL);
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void rootCourseLoadsAndBackFinishes() {
		Activity page = open(RootCourseActivity.class, URL);
		loaded(page, R.id.root_course_wv);
		page.findViewById(R.id.img_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void otherAddressesOpenInBrowserNotWithBridge() {
		WebView view = open(WebActivity.class, URL).findViewById(R.id.appdownload_layout_webview);
		for (String link : new String[] {"https://guide.example/More.shtml", "http://guide.example/x", "https://other.example/"})
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
		assertEquals("https://guide.example/More.shtml", shadowOf(view).getLastLoadedUrl());
		Activity page = open(RootCourseActivity.class, "https://other.example/");
		assertNull(shadowOf((WebView) page.findViewById(R.id.root_course_wv)).getLastLoadedUrl());
		for (String link : new String[] {"https://other.example/", "https://other.example/", "http://guide.example/x"}) // newest first
			assertEquals(link, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void redirectsLeaveNoProgressDialogOpen() {
		for (Activity page : new Activity[] {open(WebActivity.class, URL), open(RootCourseActivity.class, URL)}) {
			WebView view = page.findViewById(page instanceof WebActivity ? R.id.appdownload_layout_webview : R.id.root_course_wv);
			shadowOf(view).getWebViewClient().onPageStarted(view, URL, null);
			shadowOf(view).getWebViewClient().onPageStarted(view, URL, null);
			shadowOf(view).getWebViewClient().onPageFinished(view, URL);
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
	}
}
