/*
 * Hosts the ad web page whose URL arrives in the launching Intent, but only after a connectivity
 * check. With a network, the WebView is shown and set up. Without one, a no-network image is
 * shown, and clicking it shows a toast. As in RootCourseActivity, the WebView gets the AdInterface
 * JavaScript bridge and routes loads through AdInterface.openOutside. Back presses depend on
 * AdConstants.ROOT_TYPE: with ROOT_TYPE_OLDELFIN they step back through page history and then need
 * two presses within three seconds to finish; any other value uses the default back behaviour.
 */
package com.zalrezo.ad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrezo.ad.constant.AdConstants;
import com.zalrezo.ad.intf.AdInterface;
import com.zalrezo.ad.util.ADCommonLog;
import com.zalrezo.ad.util.LogFactory;
import com.zalrezo.ad.util.ResourceUtil;

/**
 * Ad Banner Web界面 
 */
@SuppressLint("JavascriptInterface")
public class WebActivity extends Activity {

	private WebView webView;
	
	private ADCommonLog commonLog = LogFactory.createLog();
	private String url = null;
	private ImageView imgUnRoot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		this.setContentView(ResourceUtil.getIdByName(this, "layout", "appdownload_layout"));
		// Connectivity is checked once here. Without a network the WebView is never set up, so
		// webView and url stay null.
		if(isNetworkConnected()){
			initViews();
			initIntentExtra();
			setWebviewSettings();
		}else{
			//无网络连接处理
            imgUnRoot = (ImageView)findViewById(ResourceUtil.getIdByName(this, "id", "img_unroot"));
			imgUnRoot.setVisibility(View.VISIBLE);
			imgUnRoot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), "手机未连网络，无法正常使用小精灵", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private boolean isNetworkConnected(){
    	ConnectivityManager mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected, while a connecting network counts as
        // connected.
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnectedOrConnecting();
        }
    	return false;
    }
	
	private void initViews(){
		webView = (WebView)findViewById(ResourceUtil.getIdByName(this, "id", "appdownload_layout_webview"));
		webView.setVisibility(View.VISIBLE);
		// Starting one interval in the past means the first back press shows the toast rather than
		// finishing.
		firstBackTime = -TWICE_BACK_INTERVAL;
	}

	private void initIntentExtra(){
		url = getIntent().getStringExtra(AdConstants.URL_EXTRA_KEY);
		commonLog.e("ROOT界面URL>>>"+url);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebviewSettings(){
		webView.setWebViewClient(new MyWebViewClient());
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDomStorageEnabled(true);
		webView.requestFocus();
		webView.requestFocusFromTouch();
		webView.addJavascriptInterface(new AdInterface(WebActivity.this), "AnJianApk");
		
		// url is checked for null first because openOutside parses it.
		if(url!=null && !AdInterface.openOutside(this, url)){
			webView.loadUrl(url);
		}
	}
	
	public class MyWebViewClient extends WebViewClient {
		
		private ProgressDialog dialog;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (AdInterface.openOutside(WebActivity.this, url)) {
				return true;
			}
			// This client is set only on webView, so this loads the URL into the same WebView that
			// asked for it.
			webView.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Keeps a single dialog on screen by closing the one from the previous start.
			if (dialog != null) {
				dialog.dismiss(); // 重定向时页面多次开始加载
			}
			dialog = new ProgressDialog(WebActivity.this);
			dialog.setTitle("提示");
			dialog.setMessage("正在加载页面...请稍后");
			dialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
	
	//双击退出
	private long firstBackTime = 0;
	/**
	 * Maximum gap, in milliseconds, between two back presses that still counts as a double press.
	 */
	private static final long TWICE_BACK_INTERVAL = 3000;
	
	@Override
	public void onBackPressed() {
		if (AdConstants.ROOT_TYPE == AdConstants.ROOT_TYPE_OLDELFIN) {
			if(isNetworkConnected()){
				// webView is only set up when the page was opened with a connection
				if(webView != null && webView.canGoBack()){
					webView.goBack();
				}else{
					backTwiceExit();
				}
			}else{
				backTwiceExit();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	private void backTwiceExit(){
		// For example, a first press at 10000 ms records the time and shows the toast. A second
		// press at 12000 ms is 2000 ms later, within 3000, so it finishes; a second press at 14000
		// ms instead restarts the count.
		if (System.currentTimeMillis() - firstBackTime > TWICE_BACK_INTERVAL) {
			firstBackTime = System.currentTimeMillis();
			Toast.makeText(this, "连按2次返回键 即退出软件", Toast.LENGTH_SHORT).show();
		} else {
			// RESULT_OK tells the activity that started this one for a result that the user exited
			// with a double press.
			this.setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	private void sendExitAppBroadcast(){
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent(AdConstants.INTENT_ACTION_EXITAPP);		
		localBroadcastManager.sendBroadcast(intent);
	}

}
