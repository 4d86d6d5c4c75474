/*
 * Bridge object that both activities register on their WebViews as AnJianApk. Through it, page
 * JavaScript can check which packages are installed, queue an APK download, launch an app, or open
 * and close pages. Action and leave cast the stored Context to Activity. The static openOutside
 * decides, for both activities, which URLs stay in the WebView.
 */
package com.zalrezo.ad.intf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zalrezo.ad.activity.RootCourseActivity;
import com.zalrezo.ad.constant.AdConstants;
import com.zalrezo.ad.util.ADCommonLog;
import com.zalrezo.ad.util.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInterface {

	private Context context;

	private ADCommonLog commonLog = LogFactory.createLog();
	

	public AdInterface(Context context) {
		this.context = context;
	}

	// js 反馈
	@JavascriptInterface
	public String GetApkInstallInfo(String PackageNameStr) {
		// Expects a bracketed, comma-separated list and drops its first and last characters, so a
		// string shorter than two characters throws. For example, "[a.b,c.d]" gives one JSON
		// object per name, with apkname set to the name and Status set to the string true if
		// installed or false if not. Names are not trimmed, so a space after a comma becomes part
		// of the next name.
		if (PackageNameStr != null) {
			String packageStr = PackageNameStr.substring(1,PackageNameStr.length() - 1);
			List<JSONObject> infos = new ArrayList<JSONObject>();
			PackageManager pm = context.getPackageManager();
			String[] packages = packageStr.split(",");
			for (int i = 0; i < packages.length; i++) {
				JSONObject json = new JSONObject();
				PackageInfo packageInfo = null;
				String packagename = packages[i];
				try {
					packageInfo = pm.getPackageInfo(packagename, 0);
				} catch (PackageManager.NameNotFoundException e) {
					packageInfo = null;
					e.printStackTrace();
				}
				try {
					json.put("apkname", packagename);
					if (packageInfo == null) {
						json.put("Status", "false");
					} else {
						json.put("Status", "true");
					}
					infos.add(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			JSONArray array = new JSONArray(infos);
			return array.toString();
		}
		// A null argument returns null instead of an array.
		return null;
	}
	
	/**
	 * 下载APK
	 * @param apkurl
	 * @param appName
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	@JavascriptInterface
	public void Action(String apkurl,String appName) { //页面点击下载
		// JavaScript bridge calls arrive off the UI thread, so the enqueue and toast are posted to
		// the Activity's UI thread. The context must be an Activity, or the cast throws.
		final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(apkurl);
		final DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setVisibleInDownloadsUi(true);
		// Saves the file as appName.apk in the app's external files directory.
		request.setDestinationInExternalFilesDir(context, null, appName+".apk");
		final Activity at = (Activity) context;
		at.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final long id = downloadManager.enqueue(request);
				Toast.makeText(context, "开始下载!请注意顶部状态栏!", Toast.LENGTH_LONG).show();
				SharedPreferences sp = context.getSharedPreferences(AdConstants.JAR_SP_NAME, Context.MODE_PRIVATE);
				// Only the latest download id is kept, stored as a string; each call overwrites
				// the previous one.
				sp.edit().putString(AdConstants.DOWMLOAD_ID, id+"").commit();
			}
		});
	}

	// js 启动apk
	@JavascriptInterface
	public void StartApk(String apkname) {
		Intent intent = new Intent();
		PackageManager packageManager = context.getPackageManager();
		intent = packageManager.getLaunchIntentForPackage(apkname);
		// no launch intent when the package is not installed
		if (intent == null) {
			return;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	/**
	 * 页面跳转
	 * @param action 页面动作
	 * @param url 参数
	 */
	@JavascriptInterface
	public void ChangePage(int action, String url) {
		// Any other action value is ignored.
		switch (action) {
		case 0: // 跳转Root教程更多界面
			gotoMoreRoot(url);
			break;
		case 1: // 跳转回软件界面，并finish
			leave();
			break;
		}
	}

	/**
	 * 对应点击页面的返回按钮或物理返回按键
	 */
	@JavascriptInterface
	public void onBack() {
		commonLog.e("返回进来啦!~");
		leave();
	}

	
	
	/**
	 * 跳转Root教程在线页面
	 * @param url 需要加载的网页url
	 */
	public void gotoMoreRoot(String url) {
		Intent intent = new Intent(context, RootCourseActivity.class);
		if (null != url)
			intent.putExtra(AdConstants.URL_EXTRA_KEY, url);
		// NEW_TASK lets the start succeed even when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void leave() {
		((Activity) context).finish();
	}

	/**
	 * 只有Root引导站点的https页面在带此接口的界面加载, 别的地址交给浏览器
	 * @return true 已交给浏览器
	 */
	public static boolean openOutside(Context context, String url) {
		Uri uri = Uri.parse(url);
		// Only https URLs whose host equals the host of AdConstants.ROOT_LEAD_URL stay in the
		// WebView. For example, with a lead host H, an https URL on H returns false, while an http
		// URL on H, or any URL on another host, is opened with ACTION_VIEW.
		String host = AdConstants.ROOT_LEAD_URL == null ? null : Uri.parse(AdConstants.ROOT_LEAD_URL).getHost();
		if ("https".equals(uri.getScheme()) && host != null && host.equals(uri.getHost())) {
			return false;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// Returns true even when no app could open the URL, so callers never load it themselves.
		return true;
	}
}
