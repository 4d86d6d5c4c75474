/*
 * Shows a settings dialog above other apps whose five switches mirror boolean preferences in
 * mAppContext.sharedPreferences, and whose buttons open a script log, check for an update, exit
 * the app or close the dialog. onCreate lays out the window and calls initView, which attaches
 * listeners before loading the stored switch states, so loading can itself run onCheckedChanged.
 * Each switch change is written back under the same key it was read from, and the volume-key and
 * float-view switches may not both be off. checkUpdate queries an update endpoint and hands the
 * first result to UpdateDialog, while isDismiss tells the owner whether the dialog closed because
 * a log was opened.
 */
package com.zalrezo.elfin.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.activity.ScriptLogDetailActivity;
import com.zalrezo.elfin.entity.ScriptLog;
import com.zalrezo.elfin.entity.UpdateInfo;
import com.zalrezo.elfin.net.XUtilsHttpClient;
import com.zalrezo.elfin.services.PhoneStateService;
import com.zalrezo.elfin.util.FileComparator;
import com.zalrezo.elfin.util.FileUtils;
import com.zalrezo.elfin.util.JsonUtils;
import com.zalrezo.elfin.util.ToastUtils;
import com.zalrezo.mobileanjian.ipc.LocalServerService;
import com.zalrezo.mobileanjian.ipc.MqAgent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;

import java.io.File;
import java.util.Arrays;

public class SettingDialog extends BaseDialog implements
	CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Switch mSwtichCallStop;

    private Switch mSwtichVolumeKeyCtrl;

    private Switch mSwtichWaggleStop;

    private Switch mSwtichFloatviewCtrl;

    private Switch mSwtichVibration;

    private Button mButtonScriptLog;

    private Button mButtonUpdate;

    private Button mButtonExitApp;

    private ImageView mImageViewBack;

    /**
     * True only after the script-log button has opened a log and closed this dialog; every other
     * button sets it back to false. The owner reads it through isDismiss().
     */
    private boolean isDismiss;

    public SettingDialog(Context context) {
	super(context, R.style.Theme_Dialog);
	mAppContext = (AppContext) context.getApplicationContext();
	// TYPE_SYSTEM_ALERT lets the dialog draw over other apps without an activity window, which
	// requires the system alert window permission.
	getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT); // 设置对话框窗口类型
    }

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.setting_dialog);
	setBlurEffect(0.1f);
	setDialogSize(0.8f, 0.6f);
	initView();
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
	mSwtichCallStop = (Switch) findViewById(R.id.setting_swtich_call_stop);
	mSwtichVolumeKeyCtrl = (Switch) findViewById(R.id.setting_swtich_volume_key_ctrl);
	mSwtichWaggleStop = (Switch) findViewById(R.id.setting_swtich_waggle_stop);
	mSwtichFloatviewCtrl = (Switch) findViewById(R.id.setting_swtich_floatview_ctrl);
	mSwtichVibration = (Switch) findViewById(R.id.setting_swtich_vibration);
	mButtonScriptLog = (Button) findViewById(R.id.setting_button_scriptlog);
	mButtonUpdate = (Button) findViewById(R.id.setting_button_update);
	mButtonExitApp = (Button) findViewById(R.id.setting_button_exitapp);
	mImageViewBack = (ImageView) findViewById(R.id.setting_dialog_imageview_back);
	mSwtichCallStop.setOnCheckedChangeListener(this);
	mSwtichVolumeKeyCtrl.setOnCheckedChangeListener(this);
	mSwtichWaggleStop.setOnCheckedChangeListener(this);
	mSwtichFloatviewCtrl.setOnCheckedChangeListener(this);
	mSwtichVibration.setOnCheckedChangeListener(this);
	mButtonScriptLog.setOnClickListener(this);
	mButtonExitApp.setOnClickListener(this);
	mButtonUpdate.setOnClickListener(this);
	mImageViewBack.setOnClickListener(this);
	// The listeners are attached above, so each setChecked inside initSwtichStatus that changes a
	// switch's state runs onCheckedChanged. That call saves the value again and, for the
	// float-view switch, also sets the float view's visibility.
	initSwtichStatus();// 初始化swich开关的状态
    }

    /**
     * 初始化swich开关的状态
     */
    private void initSwtichStatus() {
	// 初始化switch开关的状态
	mSwtichCallStop.setChecked(mAppContext.sharedPreferences.getBoolean(
		"com.zalrezo.elfin.activity.SettingActivity.swtCallStop", true));
	// Every key defaults to true when absent, so on first use all five options start on. These
	// keys must stay identical to the ones written in onCheckedChanged.
	mSwtichVolumeKeyCtrl.setChecked(mAppContext.sharedPreferences
		.getBoolean("com.zalrezo.elfin.activity.SettingActivity.swtVolumeKeyCtrl", true));
	mSwtichWaggleStop.setChecked(mAppContext.sharedPreferences.getBoolean(
		"com.zalrezo.elfin.activity.SettingActivity.swtWaggleStop", true));
	mSwtichFloatviewCtrl.setChecked(mAppContext.sharedPreferences
		.getBoolean("com.zalrezo.elfin.activity.SettingActivity.swtFloatviewCtrl", true));
	mSwtichVibration.setChecked(mAppContext.sharedPreferences.getBoolean(
		"com.zalrezo.elfin.activity.SettingActivity.swtVibration", true));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	final SharedPreferences sharedPreferences = mAppContext.sharedPreferences;
	// One editor is used per change and apply() at the end writes it. A branch that rejects a
	// change puts nothing, so that apply has nothing to store.
	SharedPreferences.Editor edit = sharedPreferences.edit();
	switch (buttonView.getId()) {
	case R.id.setting_swtich_call_stop: // 来电时，自动停止脚本
	    edit.putBoolean("com.zalrezo.elfin.activity.SettingActivity.swtCallStop", isChecked);
	    break;

	case R.id.setting_swtich_volume_key_ctrl: // 音量键是否控制脚本的执行
	    // Example: the float-view switch is off and the user turns the volume key off. A toast is
	    // shown and setChecked(true) flips the switch back, which re-enters this method with
	    // isChecked true. That call takes the else branch and stores true.
	    if (!isChecked && !mSwtichFloatviewCtrl.isChecked()) {
		mAppContext.showToast(R.string.setting_illegal);
		mSwtichVolumeKeyCtrl.setChecked(true);
	    } else {
		edit.putBoolean("com.zalrezo.elfin.activity.SettingActivity.swtVolumeKeyCtrl", isChecked);
	    }
	    break;

	case R.id.setting_swtich_waggle_stop: // 摇晃手机，自动停止脚本
	    edit.putBoolean("com.zalrezo.elfin.activity.SettingActivity.swtWaggleStop", isChecked);
	    break;

	case R.id.setting_swtich_floatview_ctrl: // 悬浮球是否显示
	    // Mirror of the volume-key rule, so turning off whichever switch is still on is always
	    // refused.
	    if (!isChecked && !mSwtichVolumeKeyCtrl.isChecked()) {
		mAppContext.showToast(R.string.setting_illegal);
		mSwtichFloatviewCtrl.setChecked(true);
	    } else {
		edit.putBoolean("com.zalrezo.elfin.activity.SettingActivity.swtFloatviewCtrl", isChecked);
		// Shows or hides the float view immediately, in addition to saving the choice.
		mAppContext.mElfinFloatView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	    }
	    break;

	case R.id.setting_swtich_vibration: // 是否震动
	    edit.putBoolean("com.zalrezo.elfin.activity.SettingActivity.swtVibration", isChecked);
	    break;

	default:
	    break;
	}
	edit.apply();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.setting_button_scriptlog:// 查看最近的一份脚本日志
	    FileUtils.FileSuffixrFilter fileSuffixrFilter = new FileUtils.FileSuffixrFilter(".log");
	    // Only files ending in .log in the app's log directory are considered.
	    File[] listFiles = new File(mAppContext.PATH_PACKAGENAME_LOG)
		    .listFiles(fileSuffixrFilter);
	    // 进入日志详情页打印最后一份日志，查询最后一份日志
	    if (listFiles==null||listFiles.length == 0) {
		mAppContext.showToast(R.string.No_ScriptLog);
		return;
	    }
	    // 直接通过日志详情页打印出来
	    Arrays.sort(listFiles, new FileComparator());
	    // Whichever file FileComparator sorts first is the one shown.
	    File file = listFiles[0];
	    ScriptLog log = new ScriptLog();
	    log.setName(file.getName());
	    log.setSize(FileUtils.formetFileSize(file.length()));
	    log.setFile(file);
	    // 跳转脚本日志详情页
	    Intent intent = new Intent(getContext(),
		    ScriptLogDetailActivity.class);
	    // The flag and the ScriptLog built above tell ScriptLogDetailActivity which single file to
	    // display.
	    intent.putExtra("com.zalrezo.elfin.activity.SettingActivity.FlagLastLog", true);
	    intent.putExtra("com.zalrezo.elfin.activity.ScriptLogActivity.ScriptLog", log);
	    // Needed because startActivity from a context that is not an Activity throws without
	    // FLAG_ACTIVITY_NEW_TASK.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    getContext().startActivity(intent);
	    isDismiss = true;
	    dismiss();

	    break;

	case R.id.setting_button_update:// 升级
	    isDismiss = false;
	    checkUpdate();
	    break;

	case R.id.setting_button_exitapp:// 退出应用
	    isDismiss = false;
	    // Stops the script agents and both services, then kills this process last. Nothing after
	    // killProcess runs, so the break is never reached.
	    MqAgent.getInstance().killAll();
	    getContext().stopService(
		    new Intent(getContext(), PhoneStateService.class));
	    getContext().stopService(
		    new Intent(getContext(), LocalServerService.class));
	    android.os.Process.killProcess(android.os.Process.myPid());
	    break;

	case R.id.setting_dialog_imageview_back:// 返回主页
	    isDismiss = false;
	    dismiss();
	    break;

	default:
	    break;
	}
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
	String appid = getContext().getString(R.string.pay_appid);
	String packageName = getContext().getPackageName();
	String version = getContext().getString(R.string.pay_vsersion);
	commonLog.e("appid>>>"+appid);
	commonLog.e("packageName>>>"+packageName);
	commonLog.e("version>>>"+version);
	RequestParams params = new RequestParams();
	// Query parameters are AppId and Version from string resources, plus the runtime package name.
	params.addQueryStringParameter("AppId", appid);
	params.addQueryStringParameter("PackageName", packageName);
	params.addQueryStringParameter("Version", version);
	XUtilsHttpClient.getInstence(getContext()).send(HttpRequest.HttpMethod.GET,"https://update.example/api/Update",
		params, new RequestCallBack<String>() {

		    @Override
		    public void onFailure(HttpException error, String msg) {

		    }

		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
			commonLog.e("responseInfo.result>>>"+responseInfo.result);
			// An empty body or the literal text "null" both mean the app is already up to date.
			if (TextUtils.isEmpty(responseInfo.result)||"null".equals(responseInfo.result)) {
			    ToastUtils.showToastLong(getContext(),
				    R.string.update_newest);
			    return;
			}

			UpdateInfo[] updateInfos = JsonUtils.parUpdateJson(responseInfo.result);
			// null from the parser ends the check silently, with no toast.
			if (updateInfos == null) {
			    return; // 不是json
			}
			if (updateInfos.length == 0) { // 空数组: 没有更新
			    ToastUtils.showToastLong(getContext(), R.string.update_newest);
			    return;
			}
			// Only the first entry is shown, and any further entries are ignored.
			UpdateInfo updateInfo = updateInfos[0];
			// 更新UpdateDialog
			UpdateDialog updateDialog = new UpdateDialog(
				getContext(), updateInfo);
			// UpdateDialog handles everything from here on, and this dialog stays open behind it.
			updateDialog.show();

		    }
		});

    }

    public boolean isDismiss() {
	return isDismiss;
    }

}
