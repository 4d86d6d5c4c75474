package com.zalrezo.elfin.log;

import static org.junit.Assert.*;

import java.io.File;
import org.apache.commons.io.FileUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AppCrashHandlerTest {
	private static Throwable handedOn;

	// in place when AppContext.onCreate installs the crash handler
	@BeforeClass
	public static void previous() {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn = e);
	}

	@Test
	public void crashIsWrittenToFileThenHandedOn() throws Exception {
		Throwable boom = new IllegalStateException("boom!");
		// The default handler is now the app's; it writes the crash under the files directory and
		// then passes it to the handler set above.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		String text = "";
		// Every file in the directory is read, since the crash file's name is not fixed here.
		for (File f : RuntimeEnvironment.getApplication().getFilesDir().listFiles()) text += FileUtils.readFileToString(f, "UTF-8");
		assertTrue(text.contains("IllegalStateException: boom!"));
		assertSame(boom, handedOn);
	}
}
