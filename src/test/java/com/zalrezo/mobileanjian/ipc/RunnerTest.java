package com.zalrezo.mobileanjian.ipc;

import static android.os.Looper.getMainLooper;
import static com.zalrezo.mobileanjian.ipc.proto.IpcConst.Command.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.services.PhoneStateService;
import com.zalrezo.mobileanjian.ipc.proto.Ipc;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst;
import com.zalrezo.mobileanjian.ipc.proto.IpcMsg;
import com.zalrezo.mobileanjian.ipc.proto.ProtoBufDataWraper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The test is the runner: it connects to the app's local server and answers as the runner would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunnerTest.Server.class, RunnerTest.Sock.class}, application = RunnerTest.App.class)
public class RunnerTest {
	private AppContext app;
	private ServiceController<LocalServerService> svc;
	private OutputStream toApp;
	private BlockingQueue<Ipc.IpcPkg> got;
	private String pid;

	@Before
	public void setUp() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Server.last = null;
		// The runner state lives in a singleton that outlasts a test, so it is reset first.
		MQRunner.getInstance().setState(MQRunner.State.NONE);
		// The extra makes the service start its local server; the shadow constructor records that
		// server in Server.last.
		svc = Robolectric.buildService(LocalServerService.class, new Intent().putExtra("lserver_act", 1)).create().startCommand(0, 1);
	}

	@After
	public void tearDown() throws Exception {
		// The next test must begin with no runner connected, so this waits until the state is back
		// to NONE.
		MqAgent.getInstance().killAll();
		svc.destroy();
		waitFor(() -> MQRunner.getInstance().getState() == MQRunner.State.NONE);
	}

	@Test
	public void runStartsRunnerThroughRootAndSendsScript() throws Exception {
		assertTrue(waitFor(() -> Server.last != null));
		// The start script launches the client main class with the server's socket name as its
		// argument.
		assertTrue(Files.readString(Path.of(LocalServerService.SCRIPT_FILEPATH)).contains(IpcConst.CLIENT_MAIN_CLASS + " " + Server.last.name + " "));
		Ipc.IpcPkg p = startByRun();
		assertEquals(app.mScript.getLcFile().getAbsolutePath(), p.getLcPath());
		assertEquals(app.mScript.getAtcFile().getAbsolutePath(), p.getAtcPath());
		assertEquals(app.mScript.getCfgFile().getAbsolutePath(), p.getUiCfgPath());
		answer(RUN_SCRIPT_OK, 0);
		assertTrue(waitFor(() -> app.STATE_SCRIPT == 2));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(R.drawable.ic_stop, shadowOf(run(2).getDrawable()).getCreatedFromResId());
		assertTrue(waitFor(() -> ShadowLog.getLogsForTag("RootShell").stream().anyMatch(l -> l.msg.equals("runner up")))); // the shell's output is still read
	}

	@Test
	public void stopByFloatViewShakeAndRinging() throws Exception {
		connect();
		// Shaking stops even before any script is reported running.
		shake(); // before any script runs
		assertEquals(STOP_SCRIPT, cmd(5000));
		answer(SCRIPT_IS_RUNNING, 0);
		assertTrue(waitFor(() -> app.STATE_SCRIPT == 2));
		run(2).performClick();
		assertEquals(STOP_SCRIPT, cmd(5000));
		shake();
		assertEquals(STOP_SCRIPT, cmd(5000));
		ring();
		assertEquals(STOP_SCRIPT, cmd(5000));
		answer(STOP_SCRIPT_OK, 0);
		assertTrue(waitFor(() -> app.STATE_SCRIPT == 1));
	}

	@Test
	public void volumeKeysRunAndStopAndRunAgainAfterFailure() throws Exception {
		connect();
		run(1);
		for (int result : new int[] {RUN_SCRIPT_FAILED, RUN_SCRIPT_OK}) {
			// Key event 115 makes the app send the rotation and then RUN_SCRIPT; after a failed
			// run the same key starts again. Key event 114 stops.
			answer(KEY_EVENT, 115);
			assertEquals(NOTIFY_ROTATION_STATUS, cmd(5000));
			assertEquals(RUN_SCRIPT, cmd(5000));
			answer(result, 0);
		}
		answer(KEY_EVENT, 114);
		assertEquals(STOP_SCRIPT, cmd(5000));
	}

	@Test
	public void switchesOffIgnoreKeysShakeRingingAndVibration() throws Exception {
		String k = "com.zalrezo.elfin.activity.SettingActivity.swt";
		app.sharedPreferences.edit().putBoolean(k + "VolumeKeyCtrl", false).putBoolean(k + "WaggleStop", false)
				.putBoolean(k + "CallStop", false).putBoolean(k + "Vibration", false).commit();
		connect();
		run(1);
		answer(KEY_EVENT, 115);
		answer(RUN_SCRIPT_OK, 0);
		answer(KEY_EVENT, 114);
		assertTrue(waitFor(() -> app.STATE_SCRIPT == 2));
		shake();
		ring();
		// -1 means nothing was sent within 500 ms.
		assertEquals(-1, cmd(500));
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void rotationIsSentToRunner() throws Exception {
		connect();
		// The rotation value, 1 here, is sent as the package's argument.
		shadowOf(app.display).setRotation(1);
		app.onConfigurationChanged(app.getResources().getConfiguration());
		Ipc.IpcPkg p = next(5000);
		assertEquals(NOTIFY_ROTATION_STATUS, p.getCommand());
		assertEquals(1, p.getArg());
	}

	@Test
	public void killAllSendsExitAndClosesRootShell() throws Exception {
		startByRun();
		// The pid is the start script's parent; its /proc entry disappears once killAll has sent
		// EXIT and closed the root shell.
		assertTrue(new File("/proc/" + pid).exists());
		MqAgent.getInstance().killAll();
		assertEquals(EXIT, cmd(5000));
		assertTrue(waitFor(() -> !new File("/proc/" + pid).exists()));
	}

	@Test
	public void runnerGoneIsStartedAgainOnRun() throws Exception {
		connect();
		// Closing the test's write end ends the app's read, and the runner counts as gone.
		toApp.close();
		assertTrue(waitFor(() -> MQRunner.getInstance().getState() == MQRunner.State.NONE));
		startByRun();
	}

	@Test
	@Config(shadows = NoSu.class, instrumentedPackages = "com.zalrezo.elfin") // own sandbox; instrumented, AppContext skips loadLibrary (once a JVM)
	public void refusedRootLeavesScriptReadyAndRunsNothingLater() throws Exception {
		run(1).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(MQRunner.RootState.REFUSED, MQRunner.getInstance().getRootState());
		connect();
		// After root is refused, a connecting runner is sent nothing and the script stays ready at
		// state 1.
		assertEquals(-1, cmd(1000));
		assertEquals(1, app.STATE_SCRIPT);
	}

	/** Runs the script from the float view with no runner; the start script, run by RootShell, stands in for launching the runner. */
	private Ipc.IpcPkg startByRun() throws Exception {
		File m = new File(app.getFilesDir(), "started");
		m.delete();
		// Each start appends its parent pid to the marker file, so a single line shows the second
		// click started no second runner.
		Files.writeString(Path.of(LocalServerService.SCRIPT_FILEPATH), "#!/bin/sh\necho $PPID >>" + m + "\necho runner up\n");
		ImageView run = run(1);
		run.performClick();
		run.performClick(); // again while the runner starts
		assertTrue(waitFor(() -> m.length() > 0));
		connect();
		Ipc.IpcPkg p = next(5000);
		assertEquals(RUN_SCRIPT, p.getCommand());
		assertEquals(1, Files.readAllLines(m.toPath()).size()); // started once
		pid = Files.readString(m.toPath()).trim();
		return p;
	}

	// The state is set before showing so the run button reflects it; in these tests 1 is ready and
	// 2 running.
	private ImageView run(int state) {
		app.STATE_SCRIPT = state;
		app.showFloatView();
		return app.mElfinFloatView.findViewById(R.id.elfin_imageview_run);
	}

	private void connect() throws Exception {
		assertTrue(waitFor(() -> Server.last != null));
		// The up pipe carries bytes to the app and the down pipe bytes from it; the shadow socket
		// holds the app's ends.
		Pipe up = Pipe.open(), down = Pipe.open();
		LocalSocket s = new LocalSocket();
		Sock sock = Shadow.extract(s);
		sock.in = Channels.newInputStream(up.source());
		sock.out = Channels.newOutputStream(down.sink());
		toApp = Channels.newOutputStream(up.sink());
		BlockingQueue<Ipc.IpcPkg> q = got = new LinkedBlockingQueue<>();
		InputStream in = Channels.newInputStream(down.source());
		// Collects framed packages until the stream ends; an IOException ends the reader quietly.
		new Thread(() -> {
			try {
				for (byte[] d; (d = ProtoBufDataWraper.readFrom(in)) != null; ) q.add(Ipc.IpcPkg.parseFrom(d));
			} catch (IOException e) {
			}
		}).start();
		// Queuing the socket on the shadow server makes its accept return it.
		Server.last.q.add(s);
		assertTrue(waitFor(() -> MQRunner.getInstance().getState() == MQRunner.State.READY));
	}

	private void answer(int command, int arg) throws IOException {
		new IpcMsg(Ipc.IpcPkg.newBuilder().setCommand(command).setArg(arg).build()).writeTo(toApp);
	}

	private Ipc.IpcPkg next(int ms) throws InterruptedException {
		Ipc.IpcPkg p = null;
		// ms/50 polls of 50 ms, idling the main looper between them; returns null when nothing
		// arrives.
		for (int i = 0; p == null && i < ms / 50; i++) {
			shadowOf(getMainLooper()).idle();
			p = got.poll(50, MILLISECONDS);
		}
		return p;
	}

	private int cmd(int ms) throws InterruptedException {
		Ipc.IpcPkg p = next(ms);
		return p == null ? -1 : p.getCommand();
	}

	private static boolean waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 100 && !c.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(50);
		}
		return c.getAsBoolean();
	}

	private void shake() throws InterruptedException {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Two readings 150 ms apart, from rest to 1000 on every axis, count as a shake.
		for (float v : new float[] {0, 1000}) {
			Thread.sleep(150);
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] {v, v, v})
					.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).build());
		}
	}

	private static void ring() {
		// A freshly created PhoneStateService sees the ringing call state set on its telephony
		// manager.
		PhoneStateService s = Robolectric.buildService(PhoneStateService.class).create().get();
		shadowOf((TelephonyManager) s.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
	}

	@Implements(LocalServerSocket.class)
	public static class Server {
		static volatile Server last;
		final BlockingQueue<LocalSocket> q = new LinkedBlockingQueue<>();
		String name;
		volatile boolean closed;

		/**
		 * Records the socket name, and the newest server becomes the one tests connect to.
		 */
		@Implementation
		protected void __constructor__(String name) {
			this.name = name;
			last = this;
		}

		/**
		 * Polls every 50 ms so close can end a waiting accept with an IOException.
		 */
		@Implementation
		protected LocalSocket accept() throws IOException, InterruptedException {
			for (LocalSocket s; !closed; ) if ((s = q.poll(50, MILLISECONDS)) != null) return s;
			throw new IOException("closed");
		}

		@Implementation
		protected void close() {
			closed = true;
		}
	}

	@Implements(LocalSocket.class)
	public static class Sock {
		InputStream in;
		OutputStream out;

		@Implementation
		protected InputStream getInputStream() {
			return in;
		}

		@Implementation
		protected OutputStream getOutputStream() {
			return out;
		}

		@Implementation
		protected void close() throws IOException {
			in.close();
			out.close();
		}
	}

	/** The phone has an accelerometer when the app starts. */
	public static class App extends AppContext {
		@Override
		public void onCreate() {
			shadowOf((SensorManager) getSystemService(SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			super.onCreate();
		}
	}

	/** A phone without su: exec("su") throws, so requestRoot does what its catch does. */
	@Implements(value = RootShell.class, isInAndroidSdk = false)
	public static class NoSu {
		@RealObject RootShell real;

		/**
		 * REFUSED is set before the app's own refusal handling runs.
		 */
		@Implementation
		protected void requestRoot() {
			MQRunner.getInstance().setRootState(MQRunner.RootState.REFUSED);
			ReflectionHelpers.callInstanceMethod(real, "refusedRoot");
		}
	}
}
