/*
 * Shows the text of one script log, passed in the intent as a parcelable ScriptLog. The file is
 * read by a background task while the progress dialog from BaseActivity is shown. When the
 * intent's last-log flag is true, a show-more button opens the full log list. initScriptLog must
 * run before initView, since both the title and the read task use scriptLog.
 */
package com.zalrezo.elfin.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrezo.elfin.customview.TitleView;
import com.zalrezo.elfin.entity.ScriptLog;
import com.zalrezo.elfin.util.FileUtils;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class ScriptLogDetailActivity extends BaseActivity implements View.OnClickListener{ 

	private TitleView titleView ;

	private ScriptLog scriptLog ;

	private TextView tvScriptLog ;

	private Button btnShowMore ;

	private boolean isLastScriptLog ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scriptlogdetail);
		initScriptLog();
		initView();
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(ScriptLogDetailActivity.class.getCanonicalName());
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(ScriptLogDetailActivity.class.getCanonicalName());
	}

	private void initScriptLog() {
		Intent intent = getIntent() ;
		// Defaults to false when the extra is absent, which hides the show-more button.
		isLastScriptLog = intent.getBooleanExtra("com.zalrezo.elfin.activity.SettingActivity.FlagLastLog" , false);
		scriptLog = (ScriptLog) intent.getParcelableExtra("com.zalrezo.elfin.activity.ScriptLogActivity.ScriptLog");
	}

	private void initView() {
		initTitle();
		initShowMoreButton();
		tvScriptLog = (TextView) findViewById(R.id.tv_scriptlogdetail_scriptlog);
		// The read starts only after tvScriptLog has been found, because onPostExecute writes the
		// result into it.
		new ReadScriptLogTask().execute(scriptLog.getFile());
	}

	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.titleview_scriptlogdetail);
		titleView.setTitleText(scriptLog.getName());
		titleView.setVisibilityRightImage(View.INVISIBLE);
		titleView.setleftImage(R.drawable.ic_back) ;
		titleView.setOnLeftImageViewListener(new OnLeftImageViewListener());
		titleView.setTitleSize(18);
	}

	private void initShowMoreButton() {
		btnShowMore = (Button) findViewById(R.id.btn_scriptlogdetail_showmore);
		if(isLastScriptLog) {
			btnShowMore.setVisibility(View.VISIBLE);
			btnShowMore.setOnClickListener(this);
		} else {
			btnShowMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scriptlogdetail_showmore:
			// Opens the log list on top of this screen; this screen remains on the back stack.
			startActivity(new Intent(this, ScriptLogActivity.class)) ;
			break;
		default:
			break;
		}
	}

	/**
	 * @name ReadScriptLogTask
	 * @description 读取脚本日志文件并显示
	 **/
	private class ReadScriptLogTask extends AsyncTask<File, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(ScriptLogDetailActivity.this, 
					R.string.scriptlogdetail_progressdialog_title,
					R.string.scriptlogdetail_progressdialog_content) ;
		}

		@Override
		protected String doInBackground(File... params) {
			// Stays null if reading throws IOException; setText(null) then shows empty text.
			String readTextFile = null ;
			try {
				readTextFile = FileUtils.readTextFile(scriptLog.getFile(), 0 , null) ;
				commonLog.e("readTextFile>>>"+readTextFile);

			} catch (IOException e) {
				e.printStackTrace();
			}
			return readTextFile;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread, so views can be updated here; the text is set before the
			// dialog is dismissed.
			tvScriptLog.setText(result);
			dismissProgressDialog();
		}
	}

	private class OnLeftImageViewListener implements TitleView.OnLeftImageViewListener {

		@Override
		public void onClick(View view) {
			ScriptLogDetailActivity.this.finish();
		}
	}
}
