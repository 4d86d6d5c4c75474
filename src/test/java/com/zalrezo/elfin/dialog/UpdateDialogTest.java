package com.zalrezo.elfin.dialog;

import static com.nanpjjjljkjojijmjpjiji.zuduia.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.widget.*;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.sun.net.httpserver.*;
import com.zalrezo.elfin.activity.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Downloads land at the external storage root, named after the package plus ".apk".
	 */
	private final File target = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + ".apk");
	private HttpsServer server;
	private volatile String answer, asked;
	private volatile byte[] apk;
	/**
	 * A latch already at zero lets every response through at once; a test swaps in a count of one
	 * to stall a download half way.
	 */
	private volatile CountDownLatch hold = new CountDownLatch(0);
	private Dialog d;

	@Before
	public void serve() throws Exception {
		// Any existing file serves as the download body; it is not signed like the app unless
		// signedLikeApp is called.
		apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
		server = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(javax.net.ssl.SSLContext.getDefault()));
		// Every response sends half its body, flushes, waits on hold for up to five seconds, then
		// sends the rest, so half-way progress can be observed.
		server.createContext("/", ex -> {
			asked = ex.getRequestURI().toString();
			byte[] body = asked.equals("/app.apk") ? apk : answer.getBytes();
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			int half = body.length / 2;
			out.write(body, 0, half);
			out.flush();
			try {
				hold.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			out.write(body, half, body.length - half);
			out.close();
		});
		server.start();
	}

	@After
	public void stop() {
		hold.countDown();
		server.stop(0);
	}

	/**
	 * Up to 250 tries of 20 ms, about five seconds, idling the main looper each time; fails if the
	 * condition never holds.
	 */
	public static void waitFor(BooleanSupplier ok) {
		for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(20_000_000);
		}
		assertTrue(ok.getAsBoolean());
	}

	private void check(int type, Class<? extends Activity> at) {
		// UpdateType 0 gives the forced dialog and 1 the optional one, as the tests below check.
		answer = "[{\"FileSize\":\"3.5\",\"UpdateNotice\":\"fixes\",\"UpdateType\":" + type + ",\"DownLoadPath\":\"https://update.vendor.example/app.apk\"}]";
		var update = Robolectric.buildActivity(at).setup().get().findViewById(setting_button_update);
		// Only a screen with an update button needs the click; MainActivity asks by itself at
		// start.
		if (update != null) update.performClick();
		waitFor(() -> (d = ShadowDialog.getLatestDialog()) instanceof UpdateDialog && d.isShowing());
	}

	/**
	 * Lists the visible dialog sections and whether it can be cancelled, for example "now/next
	 * true" for an optional offer.
	 */
	private String state() {
		return (d.findViewById(update_dialog_button_forceupdate).isShown() ? "update " : "") + (d.findViewById(update_dialog_linearlayout_update).isShown() ? "now/next " : "")
				+ (d.findViewById(update_dialog_linearlayout_download).isShown() ? "progress " : "") + shadowOf(d).isCancelable();
	}

	private void click(int id) {
		d.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the downloaded archive and the installed app the same signature, so the download
	 * counts as the app's own.
	 */
	private void signedLikeApp() {
		var pm = shadowOf(app.getPackageManager());
		var p = new PackageInfo();
		p.packageName = app.getPackageName();
		p.signatures = new Signature[] {new Signature("0a0b0c")};
		pm.setPackageArchiveInfo(target.getAbsolutePath(), p);
		pm.getInternalMutablePackageInfo(p.packageName).signatures = p.signatures;
	}

	@Test
	public void mainActivityAsksAtStartShowsSizeAndNotice() {
		check(1, MainActivity.class);
		assertEquals("/api/Update?AppId=1001&PackageName=" + app.getPackageName() + "&Version=1.0", asked);
		assertEquals("3.5MB fixes", text(update_dialog_textview_size) + " " + text(update_dialog_textview_updatecontent));
	}

	@Test
	public void mainActivityGoesOnWhenNoUpdateOrNotJson() {
		// An empty list and a non-JSON body both mean no update, so MainActivity shows no dialog.
		for (String none : new String[] {"[]", "<html>"}) {
			answer = none;
			asked = null;
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> asked != null);
			// Waits another 300 ms after the request so a late dialog would still be caught.
			LockSupport.parkNanos(300_000_000);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		}
	}

	@Test
	public void settingsToastNewestOnEmptyOrNull() {
		var a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// An empty body, the literal null and an empty list each give exactly one "newest" toast.
		for (String none : new String[] {"", "null", "[]"}) {
			answer = none;
			ShadowToast.reset();
			a.findViewById(setting_button_update).performClick();
			waitFor(() -> ShadowToast.shownToastCount() == 1);
			assertEquals(app.getString(R.string.update_newest), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void forcedOnlyUpdatesAndDeletesApkSignedUnlikeApp() {
		check(0, SettingActivity.class);
		// A forced update shows only the update button and cannot be cancelled.
		assertEquals("update false", state());
		click(update_dialog_button_forceupdate);
		assertEquals("progress false", state());
		// After the download, an archive not signed like the app is deleted and the update is
		// offered again.
		waitFor(() -> state().equals("update false"));
		assertFalse(target.exists());
		apk = null; // the download fails: the dialog offers the update again
		click(update_dialog_button_forceupdate);
		waitFor(() -> state().equals("update false"));
	}

	@Test
	public void optionalOffersNextTimeOrCancellableDownload() {
		check(1, SettingActivity.class);
		assertEquals("now/next true", state());
		click(update_dialog_button_nexttime);
		assertFalse(d.isShowing());
		signedLikeApp();
		apk = new byte[2048];
		hold = new CountDownLatch(1);
		check(1, SettingActivity.class);
		click(update_dialog_button_updatenow);
		assertEquals("progress false", state());
		// 1024 of 2048 bytes is 50 percent, shown as "1 KB/2 KB".
		waitFor(() -> ((ProgressBar) d.findViewById(update_dialog_progressBar)).getProgress() == 50);
		assertEquals("1 KB/2 KB", text(update_dialog_textview_downloadprogress));
		// Cancelling returns to the optional offer; the download still completes in the
		// background, but no installer is started.
		click(update_dialog_button_cancel);
		assertEquals("now/next true", state());
		hold.countDown();
		waitFor(() -> target.length() == 2048);
		LockSupport.parkNanos(100_000_000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void apkSignedLikeAppGoesToInstaller() {
		signedLikeApp();
		check(1, SettingActivity.class);
		click(update_dialog_button_updatenow);
		waitFor(() -> !d.isShowing());
		var i = shadowOf(app).getNextStartedActivity();
		// The installer is opened with ACTION_VIEW on the file URI and the package-archive MIME
		// type, and must carry FLAG_ACTIVITY_NEW_TASK.
		assertEquals(Intent.ACTION_VIEW + Uri.fromFile(target) + "application/vnd.android.package-archive", i.getAction() + i.getData() + i.getType());
		assertTrue(target.exists() && (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
