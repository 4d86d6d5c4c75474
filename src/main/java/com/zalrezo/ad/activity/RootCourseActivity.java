/*
 * Shows a full-screen web page whose URL comes from the launching Intent, with a back image that
 * finishes the activity. The URL and every link clicked go through AdInterface.openOutside, so the
 * WebView only shows what that method keeps, and other URLs open in another app.
 */
package com.zalrezo.ad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zalrezo.ad.constant.AdConstants;
import com.zalrezo.ad.intf.AdInterface;
import com.zalrezo.ad.util.ADCommonLog;
import com.zalrezo.ad.util.LogFactory;
import com.zalrezo.ad.util.ResourceUtil;

/**
 * Root教程页面
 */
public class RootCourseActivity extends Activity {

	private WebView wv;
	private ImageView returnBt;
	private String url;
	private ADCommonLog commonLog = LogFactory.createLog();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initListener needs returnBt from initViews, and initWebview needs the
		// WebView from initViews and the url from initIntentExtra.
		initViews();
		initIntentExtra();
		initListener();
		initWebview();
	}
	
	private void initViews(){
		// Must come before setContentView, because the window feature cannot be requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		this.setContentView(ResourceUtil.getIdByName(this, "layout", "root_course_layout"));
		wv = (WebView)findViewById(ResourceUtil.getIdByName(this, "id", "root_course_wv"));
		returnBt = (ImageView)findViewById(ResourceUtil.getIdByName(this, "id", "img_back"));
	}
	
	private void initIntentExtra(){
		// Stays null when the extra is missing, and initWebview then loads nothing.
		url = getIntent().getStringExtra(AdConstants.URL_EXTRA_KEY);
		commonLog.e("url>>>"+url);
	}
	
	private void initListener(){
		returnBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RootCourseActivity.this.finish();
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview(){
		wv.setWebViewClient(new MyWebViewClient());
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDomStorageEnabled(true);
		wv.requestFocus();
		wv.requestFocusFromTouch();
		// Exposes the AdInterface methods to page JavaScript under the name AnJianApk.
		wv.addJavascriptInterface(new AdInterface(RootCourseActivity.this), "AnJianApk");
		if(url!=null && !AdInterface.openOutside(this, url)){
			wv.loadUrl(url);
		}
	}
	
	
	private class MyWebViewClient extends WebViewClient {
		
		private ProgressDialog dialog;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops this WebView from loading a URL that openOutside already handed
			// to another app.
			if (AdInterface.openOutside(RootCourseActivity.this, url)) {
				return true;
			}
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Keeps a single dialog on screen by closing the one from the previous start.
			if (dialog != null) {
				dialog.dismiss(); // 重定向时页面多次开始加载
			}
			dialog = new ProgressDialog(RootCourseActivity.this);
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

}
