package com.zalrezo.mobileanjian.ipc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrezo.mobileanjian.ipc.MQRunner.State;
import com.zalrezo.mobileanjian.ipc.proto.Ipc;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst.Command;
import com.zalrezo.mobileanjian.ipc.proto.IpcMsg;
import com.zalrezo.mobileanjian.ipc.stuff.DeviceInfo;
import com.zalrezo.mobileanjian.ipc.stuff.Script4Run;
import com.zalrezo.mobileanjian.ipc.stuff.StartStuff;
import com.zalrezo.mobileanjian.ipc.utils.CLog;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Process-wide singleton between the app and the runner process. The runner is started through
 * RootShell on the first run, and scripts are sent to it as framed protobuf packages once it
 * connects.
 */
public final class MqAgent {

	private static final String TAG = MqAgent.class.getSimpleName();
	private static final MqAgent mInstance = new MqAgent();
	/**
	 * Volatile because onMessage reads it without taking the lock.
	 */
	private volatile Handler mHandlerA = null; // app的handler
	private RootShell mRootShell = null;
	private OutputStream mOutput = null; // runner连接
	/**
	 * Holds at most one script. A later runScript before the runner connects replaces it, so only
	 * the newest script runs.
	 */
	private Script4Run mPending = null; // 等runner连上再发

	/** 接收RootShell的消息 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case Command.MQRUNNER_STARTING:
					CLog.i(TAG, "runner starting");
					break;
				case Command.ROOT_REFUSED:
					// Locked because mPending is otherwise only touched in synchronized methods.
					// Clearing it lets the next runScript start the runner again instead of only
					// queuing the script.
					synchronized(MqAgent.this){
						mPending = null;
					}
					break;
			}
		}
	};

	public static MqAgent getInstance(){
		return mInstance;
	}

	public void registerHanderA(Handler handler){
		mHandlerA = handler;
	}

	public Handler getHanderS(){
		return mHandlerA;
	}

	public void SetResolutionX(int x){
		DeviceInfo.setScreenResolutionX(x);
	}

	public void SetResolutionY(int y){
		DeviceInfo.setScreenResolutionY(y);
	}

	/**
	 * There are three cases. When connected, the script is sent at once. While the runner is
	 * starting, the queued script is replaced. Otherwise the script is queued and the runner is
	 * started. A non-null mPending doubles as "runner is starting".
	 */
	public synchronized void runScript(Script4Run script){
		if(mOutput != null){
			send(runPkg(script));
			return;
		}
		if(mPending != null){
			// runner正在启动: 连上后发这个脚本
			mPending = script;
			return;
		}
		// 没有runner: 先启动
		mPending = script;
		StartStuff sd = new StartStuff();
		sd.from = StartStuff.From.RUN_SCRTIPT;
		sd.script = script;
		mRootShell = RootShell.open(mHandler);
		mRootShell.startMQRunner(sd);
	}

	public void stopScript(){
		// Dropped silently when no runner is connected.
		send(pkg(Command.STOP_SCRIPT, 0));
	}

	public void notifyRotationStatus(int rotation){
		DeviceInfo.setRotationStatus(rotation);
		send(pkg(Command.NOTIFY_ROTATION_STATUS, rotation));
	}

	public synchronized void killAll(){
		// EXIT goes out before the shell is closed, while the connection may still carry it.
		send(pkg(Command.EXIT, 0));
		if(mRootShell != null){
			mRootShell.close();
			mRootShell = null;
		}
	}

	/** runner已连接 */
	synchronized void onConnected(OutputStream out){
		// mOutput must be set before the pending script is sent, because send drops packages while
		// it is null.
		mOutput = out;
		DeviceInfo.setEverConnected();
		MQRunner.getInstance().setState(State.READY);
		if(mPending != null){
			send(runPkg(mPending));
			mPending = null;
		}
	}

	/** runner断开 */
	synchronized void onDisconnected(OutputStream out){
		// Only the current connection clears state, so a late disconnect from an older stream
		// after a reconnect is ignored.
		if(mOutput == out){
			mOutput = null;
			MQRunner.getInstance().setState(State.NONE);
		}
	}

	/** runner发来的消息 */
	void onMessage(Ipc.IpcPkg pkg){
		// Not synchronized; it only reads the volatile handler. Every package, including commands
		// not listed here, is forwarded with the command as what and the arg as arg1.
		switch(pkg.getCommand()){
			case Command.RUN_SCRIPT_OK:
			case Command.SCRIPT_IS_RUNNING:
				MQRunner.getInstance().setState(State.RUNNING);
				break;
			case Command.STOP_SCRIPT_OK:
			case Command.RUN_SCRIPT_FAILED:
			case Command.STOP_SCRIPT_EXCEPTION:
			case Command.STOP_SCRIPT_TIMEOUT:
				MQRunner.getInstance().setState(State.READY);
				break;
		}
		Handler handler = mHandlerA;
		if(handler != null){
			handler.obtainMessage(pkg.getCommand(), pkg.getArg(), 0).sendToTarget();
		}
	}

	private synchronized void send(Ipc.IpcPkg pkg){
		if(mOutput == null){
			return;
		}
		try{
			new IpcMsg(pkg).writeTo(mOutput);
		}catch(IOException e){
			CLog.e(TAG, "send failed: " + e.getMessage());
			// A write failure counts as a disconnect, so later sends are dropped until a runner
			// connects again.
			onDisconnected(mOutput); // 连接已断, 下次运行重新启动runner
		}
	}

	private static Ipc.IpcPkg pkg(int command, int arg){
		return Ipc.IpcPkg.newBuilder().setCommand(command).setArg(arg).build();
	}

	private static Ipc.IpcPkg runPkg(Script4Run s){
		return Ipc.IpcPkg.newBuilder().setCommand(Command.RUN_SCRIPT)
				.setLcPath(s.lcPath).setAtcPath(s.atcPath).setUiCfgPath(s.uiCfgPath)
				.setAppId(s.appId).setImeiCode(s.imeiCode).setTrialTime(s.trialTime)
				.setRepeatNum(s.repeatNum).setEncryptKey(s.encryptKey).setEncrypt(s.encrypt)
				.build();
	}
}
