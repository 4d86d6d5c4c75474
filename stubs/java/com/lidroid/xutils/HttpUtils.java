// Stand-in for xUtils 2, which no registry serves.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, unlike xUtils 2, whose send returns an HttpHandler, so a request made here
	 * cannot be cancelled.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		HttpHandler<String> h = new HttpHandler<>();
		new Thread(() -> {
			try {
				HttpURLConnection conn = open(url + params.getQueryString());
				conn.setRequestMethod(method.name());
				String result;
				try (InputStream in = conn.getInputStream()) {
					result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				post(h, () -> callBack.onSuccess(new ResponseInfo<>(result)));
			} catch (IOException e) {
				post(h, () -> callBack.onFailure(new HttpException(e), e.toString()));
			}
		}).start();
	}

	/** 下载到 target，cancel() 后不再回调 */
	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		HttpHandler<File> h = new HttpHandler<>();
		File file = new File(target);
		new Thread(() -> {
			try {
				HttpURLConnection conn = open(url);
				long total = conn.getContentLengthLong();
				long current = 0;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int len;
					while (!h.isCancelled() && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						current += len;
						long done = current;
						post(h, () -> callBack.onLoading(total, done, false));
					}
				}
				post(h, () -> callBack.onSuccess(new ResponseInfo<>(file)));
			} catch (IOException e) {
				post(h, () -> callBack.onFailure(new HttpException(e), e.toString()));
			}
		}).start();
		return h;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	/** 回到主线程回调，已取消的不再回调 */
	private void post(HttpHandler<?> h, Runnable callback) {
		handler.post(() -> {
			if (!h.isCancelled()) {
				callback.run();
			}
		});
	}
}
