package com.zalrezo.mobileanjian.ipc;

import android.os.Handler;
import android.os.Message;

import com.zalrezo.mobileanjian.ipc.proto.IpcConst.Command;
import com.zalrezo.mobileanjian.ipc.stuff.StartStuff;
import com.zalrezo.mobileanjian.ipc.utils.CLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class RootShell{
	
	private static final String TAG = RootShell.class.getSimpleName(); 
	private static RootShell mInstance = null;
	private Handler mHandler = null; // 需要消息转发
	private RootThread mRootThread = null;
	private boolean mRooted = false;
	private OutputStream mOutput = null;
	private Process mProcess = null;
	private final static String hookRootedCmd = "echo \"rootOK\"\n";
	private StartStuff mStartStuff = null;
	
	private RootShell(){
		if(mRootThread == null){
			requestRoot();
		}
	}
	private RootShell(Handler handler){
		this();
		this.mHandler = handler;
	}

	public static RootShell open(Handler handler){
		if(mInstance == null){
			mInstance = new RootShell(handler);
		}else{
			if(mInstance.mHandler == null){
				mInstance.mHandler = handler;
			}
		}
		return mInstance;
	}
	
	/**
	 * 不需要handler的RootShell对象
	 */
	public static RootShell open(){
		if(mInstance == null){
			mInstance = new RootShell();
		}
		if(CLog.isDebug() && mInstance.mHandler == null){
			CLog.w(TAG, "ATTENTION!!!!! ROOT CAN NOT SHOW MESSAGE!!!!!!!!!!!!!!!");
		}
		return mInstance;
	}
	
	private void grabProcessOutput(final Process process, 
										   final boolean waitforReaders){
		Thread err, out;
		
		err = new Thread(""){
			@Override
			public void run(){
				InputStreamReader ein = new InputStreamReader(process.getErrorStream());
				BufferedReader ebr = new BufferedReader(ein);
				String line;
				
				try{
					while((line = ebr.readLine()) != null){
						CLog.e(TAG, "error: " + line);
					}
				}catch(IOException e){
				}finally{
					try {
						ebr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		out = new Thread(""){
			@Override
			public void run(){
				InputStream in = process.getInputStream();
				BufferedReader br = new BufferedReader
										(new InputStreamReader(in));
				String line;
					try {
						while((line = br.readLine()) != null){
							CLog.i(TAG, line);
							if(line.equals("rootOK")){
								mRooted = true;
								obtainedRoot();
								if(!waitforReaders){
									break;
								}
							}
						}
					} catch (IOException e) {
					}finally{
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			}
		};
		
		if(waitforReaders){
			err.start();
		}
		out.start();

		if(waitforReaders){
			try{
				err.join();
			}catch(InterruptedException e){
			}
			try{
				out.join();
			}catch(InterruptedException e){
			}
		}else{
			try{
				out.join();
			}catch(InterruptedException e){
			}		
		}
		CLog.d(TAG, "go straight here, mRoot = " + mRooted);
		if(!mRooted){
			refusedRoot(); // 消息转发
			try{
				mOutput.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		 }

	}
	
	public void close(){
		if(mRooted){
			execute("exit");
			if(mRootThread.isAlive()){
				mRootThread.interrupt();
			}
			try{
				if(mOutput != null){
					mOutput.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		mInstance = null;
	}
	
	public void execute(String command){
		//发送指令
		
		if(MQRunner.getInstance().getRootState() == MQRunner.RootState.REFUSED){
			requestRoot();
		}
		try {
			if(mOutput == null){
				CLog.i(TAG, "mOutput is null, mOutput: " + mOutput);
			}else{
				mOutput.write(command.getBytes());
				if(!command.trim().endsWith("\n")){
					mOutput.write("\n".getBytes());
				}
				mOutput.flush();
				CLog.i(TAG, "execute command: " + command);
			}
		} catch (IOException e) {
		}
	}
	
	private void requestRoot(){
		try{
			MQRunner.getInstance().setRootState(MQRunner.RootState.ASKING);
			mProcess = Runtime.getRuntime().exec("su \n");
			mOutput = mProcess.getOutputStream();
			mOutput.write(hookRootedCmd.getBytes());
			mOutput.flush();
			mRootThread = new RootThread();
			mRootThread.start();
		}catch(IOException e){
			e.printStackTrace();
			MQRunner.getInstance().setRootState(MQRunner.RootState.REFUSED);
			refusedRoot();
		}
	}
	private class RootThread extends Thread{
		public void run(){
			super.run();
			grabProcessOutput(mProcess, true);
		}
	}
	
	private void obtainedRoot(){
		CLog.d(TAG, "GOT root access");
		MQRunner.getInstance().setRootState(MQRunner.RootState.OBTAINED);
		if(mHandler == null || mStartStuff == null){
			return;
		}

		switch(mStartStuff.from){
			case BOOT:
				mHandler.sendEmptyMessage(Command.ROOT_OBTAINED);
				break;
			case RUN_SCRTIPT:
			case SCREENSHOT:
				MQRunner.getInstance().setState(MQRunner.State.STARTING);
				mHandler.obtainMessage(Command.MQRUNNER_STARTING, 
						mStartStuff).sendToTarget();
			
		}
		mStartStuff = null;
	}
	
	private void refusedRoot(){
		CLog.d(TAG, "NOT root access, YOU MUST REFUSE MY REQUEST?");
		
		MQRunner.getInstance().setRootState(MQRunner.RootState.REFUSED);
		if(mHandler != null){
			mHandler.sendEmptyMessage(Command.ROOT_REFUSED);
		}else{
			return;
		}
		
		if(mStartStuff == null){
			return;
		}
		Message msg = null;
		Handler mHandlerS = MqAgent.getInstance().getHanderS();
		if (mHandlerS != null){
			msg = mHandlerS.obtainMessage(Command.ROOT_REFUSED);
		}
				
		switch(mStartStuff.from){
			case SCREENSHOT:
				if(msg != null){
					msg.arg1 = mStartStuff.screenshotId;
				}
			case RUN_SCRTIPT:
				if(msg != null){
					msg.sendToTarget();
				}
				break;
		}
		mStartStuff = null;
	}
	
	public void startMQRunner(final StartStuff sd){
		mStartStuff = sd;
		execute("chmod 755 " + LocalServerService.SCRIPT_FILEPATH);
		execute(LocalServerService.SCRIPT_FILEPATH);
		if(mRooted){
			//已经成功获得root权限
			MQRunner.getInstance().setState(MQRunner.State.STARTING);
			if(mHandler != null){
				mHandler.obtainMessage(Command.MQRUNNER_STARTING, 
						mStartStuff).sendToTarget();
			}
		}
	}

	
}
