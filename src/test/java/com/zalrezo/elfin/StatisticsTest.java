package com.zalrezo.elfin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.zalrezo.StandIn;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private static StandIn namer, server;

	// runs before AppContext.onCreate starts the statistics thread
	@BeforeClass
	public static void serve() throws Exception {
		// Fixed ports are used because the test cannot hand addresses to the statistics thread;
		// both must be free before the class runs.
		namer = new StandIn("127.0.0.4", 1311, "m.redirect.statvendor.example\n");
		server = new StandIn("127.0.0.4", 1312, "");
	}

	@AfterClass
	public static void stop() {
		namer.close();
		server.close();
	}

	@Test
	public void startPostsVisit() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// Waits up to 5 s. The body is URL-encoded form data, so it is decoded before comparing.
		assertEquals("POST /appVisitLog.aspx device_code=null_02:00:00:00:00:00&app_packagename=" + app.getPackageName() + "&app_name="
				+ app.getString(R.string.app_name) + "&log_status=1", URLDecoder.decode(server.asked.poll(5, TimeUnit.SECONDS), UTF_8));
	}
}
