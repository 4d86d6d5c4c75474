/*
 * Main screen: it builds a title bar, a resolution warning and a two-tab pager of option and
 * description fragments, then starts the third-party ad setup with its handler and sends an update
 * check. The handler reacts to the ad code's results: a root-guide URL result sets the root type
 * and then either toasts that root is present or opens a web page about rooting, while a banner
 * message opens its URL in a browser. Pressing back only moves the task to the background. Only
 * the exit menu item saves options, kills agents, stops the two services and finishes the
 * activity.
 */
package com.zalrezo.elfin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrezo.ad.MainAd;
import com.zalrezo.ad.activity.WebActivity;
import com.zalrezo.ad.constant.AdConstants;
import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.adpter.TabAdapter;
import com.zalrezo.elfin.customview.RTDViewPager;
import com.zalrezo.elfin.customview.TitleView;
import com.zalrezo.elfin.dialog.UpdateDialog;
import com.zalrezo.elfin.entity.UpdateInfo;
import com.zalrezo.elfin.fragment.DescriptionFragment;
import com.zalrezo.elfin.fragment.OptionFragment;
import com.zalrezo.elfin.log.CommonLog;
import com.zalrezo.elfin.net.XUtilsHttpClient;
import com.zalrezo.elfin.services.PhoneStateService;
import com.zalrezo.elfin.util.JsonUtils;
import com.zalrezo.elfin.util.RootUtil;
import com.zalrezo.mobileanjian.ipc.LocalServerService;
import com.zalrezo.mobileanjian.ipc.MqAgent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	private AppContext appContext;

	/*************** Log日志控制 ***********/
	private CommonLog commonLog  = new CommonLog();

	private TitleView titleView ;

	private TextView tvResolutionUnSupport ;

	private OptionFragment optionFragment ;

	private DescriptionFragment descriptionFragment ;

	private RTDViewPager mViewPager ;

	private TabAdapter mTabAdapter ;

	private TabPageIndicator mTabPageIndicator ;

	public static final int MESSAGE_WAHT_OPEN_BANNERURL = 12;

	/**
	 * Runs on the main thread; this handler is passed to MainAd.initUrl in onCreate, and the
	 * message codes are the ad module's root-URL code and MESSAGE_WAHT_OPEN_BANNERURL.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AdConstants.MESSAGE_WHAT_GET_ROOT_LEAD_URL_SUCCEED:
					commonLog.e("获取ROOT URL成功");
					// The root type is set before UnRootMessage runs, so anything that reads
					// AdConstants.ROOT_TYPE afterwards sees this app's type.
					AdConstants.ROOT_TYPE = AdConstants.ROOT_TYPE_ELFIN ;
					UnRootMessage();
					break;
				case MESSAGE_WAHT_OPEN_BANNERURL:
					commonLog.e("url>>>>"+msg.obj.toString());
					Uri uri = Uri.parse(msg.obj.toString()); //指定网址
					Intent preintent = new Intent(Intent.ACTION_VIEW, uri );
					// The activity is started from the application context rather than from an
					// activity, so the new-task flag is required.
					preintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(preintent);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = (AppContext) getApplicationContext();
		initView();
		showMenuButton();
		//第三方广告
		MainAd.initUrl(this, handler,1);
		checkUpdate();
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_exit:
			exitAll();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// The activity is not finished here; the whole task goes to the background, and only the
		// exit item through exitAll ends it.
		moveTaskToBack(true);
	}

	/********************
	 *检查更新
	 *********************/
	private void checkUpdate() {
		// AppId, PackageName and Version are taken from string resources and the package, then
		// sent as GET query parameters.
		String appid = getString(R.string.pay_appid) ;
		String packageName = getPackageName() ;
		String version = getString(R.string.pay_vsersion) ;
		commonLog.e("appid>>>"+appid);
		commonLog.e("packageName>>>"+packageName);
		commonLog.e("version>>>"+version);
		RequestParams params = new RequestParams() ;
		params.addQueryStringParameter("AppId", appid);
		params.addQueryStringParameter("PackageName", packageName);
		params.addQueryStringParameter("Version", version);

		XUtilsHttpClient.getInstence(this).send(HttpRequest.HttpMethod.GET, "https://update.vendor.example/api/Update", params, new RequestCallBack<String>() {

			// A failed request is ignored, so no dialog appears when the server cannot be reached.
			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				commonLog.e("responseInfo.result>>>"+responseInfo.result);
				// An empty body or the literal text "null" means there is no update; otherwise
				// only the first parsed entry is used, so a two-element array shows a dialog for
				// element 0 alone.
				if(!TextUtils.isEmpty(responseInfo.result) && !"null".equals(responseInfo.result))  {
					UpdateInfo[] updateInfos = JsonUtils.parUpdateJson(responseInfo.result);
					if (updateInfos == null || updateInfos.length == 0) {
						return; // 不是json或空数组: 没有更新
					}
					UpdateInfo updateInfo = updateInfos[0];
					UpdateDialog updateDialog = new UpdateDialog(MainActivity.this, updateInfo) ;
					updateDialog.show();
				}
			}
		});
	}

	/******************
	 * 尝试代码显示Menu键 
	 */
	private void showMenuButton(){ 
		try {
			// The flag is looked up by name through reflection; if the field does not exist, the
			// exception is printed and the window is left unchanged.
			getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null)); 
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}  

	private void initView() {
		initTitle();
		checkResolution();
		initPager();
	}

	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.titleview_main) ;
		titleView.setTitleText(R.string.app_name);
		titleView.setRightImage(R.drawable.ic_setting);
		titleView.setVisibilityLeftImage(View.INVISIBLE) ;
		titleView.setOnRightImageViewListener(new OnRightImageViewListener());
		titleView.setVisibilityRightImage(View.VISIBLE);
	}

	private void checkResolution() {
		tvResolutionUnSupport = (TextView) findViewById(R.id.tv_resolution_unsupport);
		// Both orientations are built; for example, 720 by 1280 gives "720*1280" and "1280*720".
		// The warning is hidden when app_resolution contains either text as a substring, or when
		// it is empty.
		String ResWHSize = appContext.widthPixels + "*" + appContext.heightPixels ;
		String ResHWSize = appContext.heightPixels + "*" + appContext.widthPixels  ;
		String resolution = getString(R.string.app_resolution) ;
		if(resolution.contains(ResWHSize) || resolution.contains(ResHWSize) || TextUtils.isEmpty(resolution) )
			tvResolutionUnSupport.setVisibility(View.GONE);
		else
			tvResolutionUnSupport.setVisibility(View.VISIBLE);
	}

	private void initPager() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>() ;
		optionFragment = new OptionFragment() ;
		descriptionFragment = new DescriptionFragment() ;
		fragments.add(optionFragment) ;
		fragments.add(descriptionFragment) ;
		// The order of the list sets the tab order: options first, description second.
		mTabAdapter = new TabAdapter(this, getSupportFragmentManager(), fragments) ;
		mViewPager = (RTDViewPager) findViewById(R.id.viewpager) ;
		mViewPager.setAdapter(mTabAdapter);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator) ;
		// The indicator is bound after the pager has its adapter, so it can read the tabs from it.
		mTabPageIndicator.setViewPager(mViewPager);
	}

	private class OnRightImageViewListener implements
	TitleView.OnRightImageViewListener {
		@Override
		public void onClick(View view) {
			startActivity(new Intent(MainActivity.this, SettingActivity.class));
		}
	}

	private void UnRootMessage() {
		// A rooted device only gets a toast; otherwise WebActivity opens ROOT_LEAD_URL for a
		// result under ACTIVITY_REQUESTCODE_UNROOT, and a different toast is shown.
		if(RootUtil.isRoot()){
			appContext.showToast(R.string.app_getroot);
		}else{
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra(AdConstants.URL_EXTRA_KEY, AdConstants.ROOT_LEAD_URL);
			startActivityForResult(intent,AdConstants.ACTIVITY_REQUESTCODE_UNROOT);
			appContext.showToast(R.string.app_ungetroot);
		}
	}

	/**
	 * 退出程序调用此方法
	 */
	private void exitAll() {
		// Options are saved first, inside a catch, so that a failure there does not stop the
		// agents and services from being shut down.
		try {
			optionFragment.generateOptionJson();
		}catch (Exception e){
			e.printStackTrace();
		}
		// Agents are killed and both services stopped before finish, because finishing the
		// activity alone would leave them running.
		MqAgent.getInstance().killAll();
		stopService(new Intent(this, PhoneStateService.class));
		stopService(new Intent(this, LocalServerService.class));
		finish();
	}
}
