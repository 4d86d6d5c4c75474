/*
 * Lists the .log files in the app's log directory, each with its name, formatted size and file.
 * Tapping an entry opens its detail screen, except in manage mode. The right title icon toggles
 * manage mode, which shows the select-all and remove buttons and clears every selection. Removing
 * deletes the selected files from disk and drops them from the list. Each change to scriptLogList
 * is followed by notifyDataSetChanged.
 */
package com.zalrezo.elfin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalrezo.elfin.adpter.ScriptLogListViewAdapter;
import com.zalrezo.elfin.customview.TitleView;
import com.zalrezo.elfin.entity.ScriptLog;
import com.zalrezo.elfin.util.FileComparator;
import com.zalrezo.elfin.util.FileUtils;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScriptLogActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TitleView titleView ;

	private ListView listviewScriptlog ;

	private Button btnRemoveAll ;

	private Button btnSelectAll ;

	private ArrayList<ScriptLog> scriptLogList ;

	private ScriptLogListViewAdapter scriptLogListViewAdapter ;

	/**
	 * While true, item taps are ignored and entries can be selected for removal.
	 */
	private boolean isManage = false ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scriptlog);
		initView();
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(ScriptLogActivity.class.getCanonicalName());
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(ScriptLogActivity.class.getCanonicalName());
	}

	private void initView() {
		initTitle();
		initListView();
		btnRemoveAll = (Button) findViewById(R.id.btn_scriptlog_removeall);
		btnSelectAll = (Button) findViewById(R.id.btn_scriptlog_selectall);
		btnRemoveAll.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
	}

	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.titleview_scriptlog) ;
		titleView.setTitleText(R.string.scriptlog);
		titleView.setleftImage(R.drawable.ic_back);
		titleView.setOnLeftImageViewListener(new OnLeftImageViewListener());
		titleView.setRightImage(R.drawable.ic_manage);
		titleView.setOnRightImageViewListener(new OnRightImageViewListener()) ;
	}

	private void initListView() {
		listviewScriptlog = (ListView) findViewById(R.id.listview_scriptlog) ;
		listviewScriptlog.setOnItemClickListener(this);
		// The data is loaded before the adapter is built, because the adapter is given
		// scriptLogList.
		getScriptLogListData();
		scriptLogListViewAdapter = new ScriptLogListViewAdapter(this, scriptLogList);
		listviewScriptlog.setAdapter(scriptLogListViewAdapter);
	}

	private void getScriptLogListData() {
		FileUtils.FileSuffixrFilter fileSuffixrFilter = new FileUtils.FileSuffixrFilter(".log") ;
		// listFiles returns null when the directory is missing or cannot be read; the null check
		// below then leaves the list empty.
		File[] logFiles = new File(appContext.PATH_PACKAGENAME_LOG).listFiles(fileSuffixrFilter);

		scriptLogList = new ArrayList<ScriptLog>() ;
		if(logFiles != null) {
			// Entries follow the order that FileComparator defines.
			Arrays.sort(logFiles, new FileComparator()) ;
			for(File file : logFiles ) {
				ScriptLog scriptLog = new ScriptLog() ;
				scriptLog.setSize(FileUtils.formetFileSize(file.length()));
				scriptLog.setName(file.getName());
				scriptLog.setFile(file);
				scriptLogList.add(scriptLog) ;
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scriptlog_removeall:
			deleteScriptLogs() ; 
			break;
		case R.id.btn_scriptlog_selectall:
			// Marks every entry, including ones the user had left unselected.
			for(ScriptLog scriptLog : scriptLogList)
				scriptLog.setSelect(true);
			scriptLogListViewAdapter.notifyDataSetChanged();
			break;
		default: 
			break;
		}
	}

	private void deleteScriptLogs() {
		// The first pass only checks whether any entry is selected; if none is, a toast is shown
		// and nothing is deleted.
		boolean isChecked = false;
		for(ScriptLog scriptLog : scriptLogList) {
			if(scriptLog.isSelect()) {
				isChecked = true ;
				break ;
			}
			isChecked = false ;
		}

		if(!isChecked) {
			appContext.showToast(R.string.scriptlog_unselect);
		} else {
			List<ScriptLog> deletScriptLogList = new ArrayList<ScriptLog>() ;
			commonLog.e("scriptLog>>"+scriptLogList.size());
			// Only entries whose file was really deleted are collected; an entry whose delete
			// fails stays in the list, still selected.
			for(ScriptLog scriptLog : scriptLogList) {
				if(scriptLog.isSelect())
					if(scriptLog.getFile().delete()) {
						commonLog.e("scriptLog>>"+scriptLog.getName());
						deletScriptLogList.add(scriptLog) ;
					}
			}
			// Removal happens after the loop, because removing from the list while iterating it
			// with for-each would throw ConcurrentModificationException.
			scriptLogList.removeAll(deletScriptLogList);
			scriptLogListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!isManage) {
			ScriptLog scriptLog = scriptLogList.get(position) ;
			Intent intent = new Intent(this, ScriptLogDetailActivity.class);
			// A false last-log flag makes the detail screen hide its show-more button; these extra
			// keys must match the ones ScriptLogDetailActivity reads.
			intent.putExtra("com.zalrezo.elfin.activity.SettingActivity.FlagLastLog", false) ;
			intent.putExtra("com.zalrezo.elfin.activity.ScriptLogActivity.ScriptLog", scriptLog) ;
			startActivity(intent);
		}
	}

	private class OnRightImageViewListener implements TitleView.OnRightImageViewListener {

		@Override
		public void onClick(View view) {
			// Selections are cleared on both enter and exit, so no entry stays selected between
			// manage sessions.
			isManage = !isManage ;
			if(isManage) {
				btnRemoveAll.setVisibility(View.VISIBLE);
				btnSelectAll.setVisibility(View.VISIBLE) ;
				titleView.setRightImage(R.drawable.ic_cancel);
			} else {
				btnRemoveAll.setVisibility(View.GONE);
				btnSelectAll.setVisibility(View.GONE) ;
				titleView.setRightImage(R.drawable.ic_manage);
			}

			for(ScriptLog scriptLog : scriptLogList)
				scriptLog.setSelect(false);

			scriptLogListViewAdapter.setManage(isManage);
			scriptLogListViewAdapter.notifyDataSetChanged();
		}
	}

	private class OnLeftImageViewListener implements TitleView.OnLeftImageViewListener {

		@Override
		public void onClick(View view) {
			ScriptLogActivity.this.finish();
		}
	}

}
