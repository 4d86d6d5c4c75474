/*
 * Shows a larger system alert dialog that renders the bundled script.rtd asset in a
 * JavaScript-enabled WebView. When that asset cannot be opened, it hides the WebView and shows a
 * fallback text view instead.
 */
package com.zalrezo.elfin.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.nanpjjjljkjojijmjpjiji.zuduia.R;

public class ScriptRTDDialog extends BaseDialog 
{
	private WebView mWebView;
	private TextView mTextvViewNoRtd;
	
	public ScriptRTDDialog(Context context) {
		super(context, R.style.Theme_Dialog);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_scriptrtd);
		
		setBlurEffect(0.1f);
		
		setDialogSize(0.8f, 0.6f);
		
		initView();

	}
	
	
	private void initView()
	{
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView()
	{
		mTextvViewNoRtd = (TextView) findViewById(R.id.scriptrtd_textview_nortd);

		mWebView = (WebView) findViewById(R.id.scriptrtd_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		try {

			// Opening the asset only checks that it exists
			mAppContext.getAssets().open("script.rtd").close();
			String Url = "file:///android_asset/script.rtd";
			mWebView.loadUrl(Url);
			
		} catch (Exception e) {
			
			mWebView.setVisibility(View.GONE);
			mTextvViewNoRtd.setVisibility(View.VISIBLE);
			
		}
	}

}
