/*
 * Base screen that other activities extend. On creation it caches the application object as
 * AppContext and removes the window title. It reports resume and pause to the analytics agent. It
 * also offers a spinner progress dialog that a subclass shows and later dismisses.
 */
package com.zalrezo.elfin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.constant.APPConstant;
import com.zalrezo.elfin.log.CommonLog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements APPConstant{

	/**
	 * Holds only the most recently shown dialog, which is the one dismissProgressDialog closes, so
	 * each show should be paired with one later dismiss.
	 */
	private ProgressDialog progressDialog ;

	protected AppContext appContext ;

	protected CommonLog commonLog = new CommonLog() ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplicationContext() ;
		// The title feature must be requested before any content is added, which is why subclasses
		// call setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Both ints are string resource ids resolved through the given context; touching outside the
	 * dialog does not close it.
	 */
	protected void showProgressDialog(Context context, int progressdialog_title, int progressdialog_content) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getString(progressdialog_title));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getString(progressdialog_content));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		progressDialog.dismiss();
	}

}
