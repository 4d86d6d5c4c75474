package com.zalrezo.ad.util;

import static com.zalrezo.ad.constant.AdConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.*;
import com.zalrezo.StandIn;
import com.zalrezo.ad.MainAd;
import com.zalrezo.ad.encrypt.DesUtil;
import com.zalrezo.ad.mode.ImageInfo;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AdHttpUtilTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private StandIn ad;

	private void serve(String answer) throws Exception {
		// Port 0 gives a free port, and AD_BASE_URL points at it with the /api path.
		ad = new StandIn("127.0.0.1", 0, answer);
		AD_BASE_URL = "http://127.0.0.1:" + ad.server.getAddress().getPort() + "/api";
	}

	private String sent() throws Exception {
		// A queued entry looks like "GET /api/Name?Data=x ". Splitting on "?Data=" or on a space
		// leaves the path in s[1] and the DES-encoded JSON in s[2].
		String[] s = ad.asked.poll().split("\\?Data=| ");
		return s[1] + " " + DesUtil.decode(s[2]);
	}

	@After
	public void stop() {
		ad.close();
	}

	@Test
	public void imageAdSendsDeviceAndDecodes() throws Exception {
		// The answer's data field is DES-encoded JSON, which is decoded into ImageInfo[].
		serve("{\"data\":\"" + DesUtil.encode("[{\"guid\":\"g1\"}]") + "\"}");
		assertEquals("g1", ((ImageInfo[]) AdHttpUtil.getImageAd(app).getData())[0].getGuid());
		assertEquals("/api/ImgAd {\"imei\":\"null02:00:00:00:00:00\"}", sent());
	}

	@Test
	public void adLogReportsGuidAndType() throws Exception {
		serve("{}");
		AdHttpUtil.postAdLog(app, "g1", 2);
		assertEquals("/api/AdLog {\"imei\":\"null02:00:00:00:00:00\",\"adguid\":\"g1\",\"logtype\":2}", sent());
	}

	private int fetch() throws Exception {
		List<Integer> got = new ArrayList<>();
		// initUrl reports to the handler from another thread. The loop idles the main looper up to
		// 100 times at 50 ms, 5 s in all, and get(0) fails if nothing arrived.
		MainAd.initUrl(app, new Handler(Looper.getMainLooper(), m -> got.add(m.what)), 2);
		for (int i = 0; i < 100 && got.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return got.get(0);
	}

	@Test
	public void baseUrlSetsAdBaseAndAlwaysReports() throws Exception {
		AD_BASE_URL = "old";
		// With nothing listening, the result is still SUCCEED and AD_BASE_URL keeps its value.
		assertEquals(MESSAGE_WHAT_GET_AD_URL_SUCCEED + " old", fetch() + " " + AD_BASE_URL); // down
		ad = new StandIn("127.0.0.3", 80, "ad.example:6655\nx");
		assertEquals(MESSAGE_WHAT_GET_AD_URL_SUCCEED + " http://ad.example:6655/api", fetch() + " " + AD_BASE_URL);
		assertEquals("GET /ad/ad.php ", ad.asked.poll());
	}
}
