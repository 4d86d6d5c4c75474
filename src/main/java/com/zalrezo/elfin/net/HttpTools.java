package com.zalrezo.elfin.net;

import android.content.Context;

import com.zalrezo.elfin.log.CommonLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/** 简单的 HTTP 请求 */
public class HttpTools {

	/**
	 * The connect and read timeouts are in milliseconds, 10 seconds each.
	 */
	private static final int TIMEOUT = 10000;

	private CommonLog commonLog = new CommonLog();

	public HttpTools(Context context) {
	}

	/** GET 请求，失败时返回 "" */
	public String doGet(String url) {
		return request(url, null);
	}

	/** POST 表单 */
	public String doPost(String url, List<NameValuePair> params) {
		return request(url, URLEncodedUtils.format(params, "UTF-8"));
	}

	private String request(String url, String form) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// A null form means GET; any non-null form, even an empty one, sends a POST.
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// HTTP status 400 and above makes getInputStream throw, so those responses also return
			// an empty string.
			return IOUtils.toString(connection.getInputStream(), "UTF-8");
		} catch (IOException e) {
			commonLog.e("请求失败 " + url + " " + e);
			return "";
		} finally {
			if (connection != null) {
				// Runs on both success and failure.
				connection.disconnect();
			}
		}
	}
}
