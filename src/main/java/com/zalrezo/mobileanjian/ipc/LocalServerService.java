package com.zalrezo.mobileanjian.ipc;

import android.app.Service;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.IBinder;

import com.zalrezo.mobileanjian.ipc.proto.Ipc;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst;
import com.zalrezo.mobileanjian.ipc.proto.ProtoBufDataWraper;
import com.zalrezo.mobileanjian.ipc.utils.CLog;
import com.zalrezo.mobileanjian.ipc.utils.FileUtils;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalServerService extends Service {

	private static final String TAG = LocalServerService.class.getSimpleName();
	/**
	 * Set in onCreate, and null until the service has been created.
	 */
	public static String SCRIPT_FILEPATH = null;
	private Thread mServerThread = null;
	private LocalServerSocket mServer = null;
	private LocalSocket mSocket = null; // 当前runner连接
	/**
	 * Read and written under the service lock, together with mServer and mSocket.
	 */
	private boolean mStop = false;

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		String dir = getFilesDir().getAbsolutePath();
		SCRIPT_FILEPATH = FileUtils.makeAbsolutePath(dir, IpcConst.SCRIPT_NAME);
		// 后台启动runner
		String script = "#!/system/bin/sh\n"
				+ "export CLASSPATH=" + FileUtils.makeAbsolutePath(dir, IpcConst.CLIENT_JAR_NAME) + "\n"
				+ "app_process /system/bin " + IpcConst.CLIENT_MAIN_CLASS + " "
				+ getPackageName() + IpcConst.SOCK_ADDR_SUFFIX + " >/dev/null 2>&1 &\n";
		// The script is rewritten on every create; a failed write is only logged.
		try(FileOutputStream out = new FileOutputStream(SCRIPT_FILEPATH)){
			out.write(script.getBytes());
		}catch(IOException e){
			CLog.e(TAG, "write script failed: " + e.getMessage());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// One server thread per service instance; later start commands do not start another.
		if(intent.getIntExtra(IpcConst.LOCAL_SERVER_ACT, 0) == IpcConst.START_LOCAL_SERVER
				&& mServerThread == null){
			mServerThread = new ServerThread();
			mServerThread.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy(){
		// Uses the same lock as the server thread, so a socket accepted during shutdown is closed
		// rather than kept.
		synchronized(this){
			mStop = true;
			close(mServer);
			close(mSocket);
		}
		super.onDestroy();
	}

	private static void close(Closeable c){
		if(c != null){
			try{
				c.close();
			}catch(IOException e){
			}
		}
	}

	/** 等待runner连接，新连接替换旧连接 */
	private class ServerThread extends Thread{
		@Override
		public void run(){
			try{
				LocalServerSocket server = new LocalServerSocket(getPackageName() + IpcConst.SOCK_ADDR_SUFFIX);
				synchronized(LocalServerService.this){
					// The service may have been destroyed while the socket was being bound.
					if(mStop){
						server.close();
						return;
					}
					mServer = server;
				}
				while(true){
					LocalSocket socket = server.accept();
					synchronized(LocalServerService.this){
						if(mStop){
							socket.close();
							return;
						}
						// Only one runner connection is kept: the old socket is closed before the
						// new one is stored.
						close(mSocket);
						mSocket = socket;
					}
					// Reading happens on a separate thread so this loop can go back to accept.
					new ReadThread(socket).start();
				}
			}catch(IOException e){
				CLog.e(TAG, "local server: " + e.getMessage());
			}
		}
	}

	/** 读取runner的消息 */
	private static class ReadThread extends Thread{
		private final LocalSocket mSock;

		ReadThread(LocalSocket socket){
			mSock = socket;
		}

		@Override
		public void run(){
			MqAgent agent = MqAgent.getInstance();
			try{
				InputStream in = mSock.getInputStream();
				OutputStream out = mSock.getOutputStream();
				// onDisconnected always follows onConnected with the same stream, even when
				// reading fails.
				agent.onConnected(out);
				try{
					byte[] data;
					// A null from readFrom ends the loop normally.
					while((data = ProtoBufDataWraper.readFrom(in)) != null){
						agent.onMessage(Ipc.IpcPkg.parseFrom(data));
					}
				}finally{
					agent.onDisconnected(out);
				}
			}catch(IOException e){
				CLog.w(TAG, "runner gone: " + e.getMessage());
			}
		}
	}
}
