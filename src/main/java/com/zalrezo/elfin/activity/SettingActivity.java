/*
 * Settings screen that stores five on/off options in the app's shared preferences and offers three
 * actions. Each switch starts from its stored value and writes back on every change. The
 * volume-key and floating-window controls are never both left off. The buttons open the detail
 * view for one log file, query an update service and show a dialog for the first entry returned,
 * or stop the app's services and end the process. Every switch and button reports to this
 * activity's own onCheckedChanged and onClick, so both switch statements must list any new view
 * id.
 */
package com.zalrezo.elfin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zalrezo.elfin.customview.TitleView;
import com.zalrezo.elfin.dialog.UpdateDialog;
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

/*
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TitleView titleView;

    private Switch swtCallStop; // 打电话停止脚本的开关
    private Switch swtVolumeKeyCtrl; // 音量键控制停止，开始脚本的开关
    private Switch swtWaggleStop; // 手机震动停止脚本的开关

    private Switch swtFloatviewCtrl; // 悬浮窗控制脚本的开关

    private Switch swtVibration; // 小手是否震动开关

    private Button btnScriptLog;//查看最近一次运行日志

    private Button mButtonUpdate;//检查更新
    private Button mButtonExitApp;//退出应用


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run after setContentView, because every findViewById in initView looks in the
        // inflated layout.
        initView();
    }

    private void initView() {
        initTitle();
        this.swtCallStop = findViewById(R.id.swtich_setting_call_stop);
        this.swtVolumeKeyCtrl = findViewById(R.id.swtich_setting_volume_key_ctrl);
        this.swtWaggleStop = findViewById(R.id.swtich_setting_waggle_stop);
        this.swtFloatviewCtrl = findViewById(R.id.swtich_setting_floatview_ctrl);
        this.swtVibration = findViewById(R.id.swtich_setting_vibration);
        this.btnScriptLog = findViewById(R.id.btn_setting_scriptlog);

        this.mButtonUpdate = findViewById(R.id.setting_button_update);
        this.mButtonExitApp = findViewById(R.id.setting_button_exitapp);

        this.swtCallStop.setOnCheckedChangeListener(this);
        this.swtVolumeKeyCtrl.setOnCheckedChangeListener(this);
        this.swtWaggleStop.setOnCheckedChangeListener(this);
        this.swtFloatviewCtrl.setOnCheckedChangeListener(this);
        this.swtVibration.setOnCheckedChangeListener(this);
        this.btnScriptLog.setOnClickListener(this);

        this.mButtonUpdate.setOnClickListener(this);
        this.mButtonExitApp.setOnClickListener(this);
        // Listeners are attached before the stored states are loaded. Any stored value that
        // differs from the layout's state therefore passes through onCheckedChanged, with its
        // checks and its write back to the preferences.
        initSwtichStatus();
    }

    private void initTitle() {
        titleView = findViewById(R.id.titleview_setting);
        titleView.setTitleText(R.string.setting);
        titleView.setVisibilityLeftImage(View.VISIBLE);
        titleView.setleftImage(R.drawable.ic_back);
        // Tapping the back image only closes this activity.
        titleView.setOnLeftImageViewListener(new OnLeftImageViewListener());
        titleView.setVisibilityRightImage(View.INVISIBLE);
    }

    private class OnLeftImageViewListener implements TitleView.OnLeftImageViewListener {

        @Override
        public void onClick(View view) {
            finish();
        }

    }

    /**
     * Every key defaults to true, so on a first run all five options show as on.
     */
    private void initSwtichStatus() {
        swtCallStop.setChecked(appContext.sharedPreferences.getBoolean("com.zalrezo.elfin.activity.SettingActivity.swtCallStop", true));
        swtVolumeKeyCtrl.setChecked(appContext.sharedPreferences.getBoolean("com.zalrezo.elfin.activity.SettingActivity.swtVolumeKeyCtrl", true));
        swtWaggleStop.setChecked(appContext.sharedPreferences.getBoolean("com.zalrezo.elfin.activity.SettingActivity.swtWaggleStop", true));
        swtFloatviewCtrl.setChecked(appContext.sharedPreferences.getBoolean("com.zalrezo.elfin.activity.SettingActivity.swtFloatviewCtrl", true));
        swtVibration.setChecked(appContext.sharedPreferences.getBoolean("com.zalrezo.elfin.activity.SettingActivity.swtVibration", true));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences sharedPreferences = appContext.sharedPreferences;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each switch id maps to its own preference key. An unlisted id falls to default and
        // leaves the editor empty, so the apply below stores nothing.
        switch (buttonView.getId()) {
            case R.id.swtich_setting_call_stop:
                editor.putBoolean("com.zalrezo.elfin.activity.SettingActivity.swtCallStop", isChecked);
                break;
            case R.id.swtich_setting_volume_key_ctrl:
                // Turning volume-key control off is refused while floating-window control is
                // already off, so one way to control scripts always stays on. Example: the
                // floating window is off and the user flips the volume key off. A toast shows and
                // the switch is forced back on. That setChecked(true) re-enters this method with
                // isChecked true, which stores true. The break then skips the outer put.
                if (!isChecked) {
                    if (!swtFloatviewCtrl.isChecked()) {
                        appContext.showToast(R.string.setting_illegal);
                        this.swtVolumeKeyCtrl.setChecked(true);
                        break;
                    }

                }
                editor.putBoolean("com.zalrezo.elfin.activity.SettingActivity.swtVolumeKeyCtrl", isChecked);
                break;
            case R.id.swtich_setting_waggle_stop:
                editor.putBoolean("com.zalrezo.elfin.activity.SettingActivity.swtWaggleStop", isChecked);
                break;
            case R.id.swtich_setting_floatview_ctrl:
                // Same rule seen from the other switch: the floating-window control cannot go off
                // while volume-key control is off.
                if (!isChecked) {
                    if (!swtVolumeKeyCtrl.isChecked()) {
                        appContext.showToast(R.string.setting_illegal);
                        this.swtFloatviewCtrl.setChecked(true);
                        break;
                    }
                }
                editor.putBoolean("com.zalrezo.elfin.activity.SettingActivity.swtFloatviewCtrl", isChecked);
                break;
            case R.id.swtich_setting_vibration:
                editor.putBoolean("com.zalrezo.elfin.activity.SettingActivity.swtVibration", isChecked);
                break;
            default:
                break;
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so the next read sees the new value.
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting_scriptlog:
                // Only files ending in .log in the app's log folder are listed. listFiles returns
                // null when the folder is missing or can't be read, and that case is handled the
                // same as an empty folder.
                FileUtils.FileSuffixrFilter logFileFilter = new FileUtils.FileSuffixrFilter(".log");
                File scriptLogFolderFile = new File(appContext.PATH_PACKAGENAME_LOG);
                File[] fileArrays = scriptLogFolderFile.listFiles(logFileFilter);
                if (null == fileArrays || fileArrays.length == 0) {
                    appContext.showToast(R.string.No_ScriptLog);
                    return;
                }
                // The file that FileComparator puts first is the one opened. It is wrapped in a
                // ScriptLog with its name, formatted size and the file itself, and passed to the
                // detail screen as an extra.
                Arrays.sort(fileArrays, new FileComparator());
                File lastLogFile = fileArrays[0];
                ScriptLog scriptLog = new ScriptLog();
                scriptLog.setName(lastLogFile.getName());
                scriptLog.setSize(FileUtils.formetFileSize(lastLogFile.length()));
                scriptLog.setFile(lastLogFile);

                Intent intent = new Intent(this, ScriptLogDetailActivity.class);
                intent.putExtra("com.zalrezo.elfin.activity.SettingActivity.FlagLastLog", true);
                intent.putExtra("com.zalrezo.elfin.activity.ScriptLogActivity.ScriptLog", scriptLog);
                startActivity(intent);
                break;
            case R.id.setting_button_update:
                checkUpdate();
                break;
            case R.id.setting_button_exitapp:
                // Shutdown order: the agent's killAll runs first, then both services are stopped,
                // and the process is killed last, since no code after killProcess runs.
                MqAgent.getInstance().killAll();
                //停止手机状态监听服务
                Intent stopLocal = new Intent(this, PhoneStateService.class);
                stopService(stopLocal);
                //停止IPC服务
                Intent stopServer = new Intent(this, LocalServerService.class);
                stopService(stopServer);

                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default:
                break;
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // The app id and version sent come from string resources, not from the installed package's
        // version info.
        String appid = getString(R.string.pay_appid);
        String packageName = getPackageName();
        String version = getString(R.string.pay_vsersion);
        commonLog.e("appid>>>" + appid);
        commonLog.e("packageName>>>" + packageName);
        commonLog.e("version>>>" + version);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("AppId", appid);
        params.addQueryStringParameter("PackageName", packageName);
        params.addQueryStringParameter("Version", version);
        // The GET carries AppId, PackageName and Version as query parameters. The reply body
        // reaches onSuccess as a String.
        XUtilsHttpClient.getInstence(this).send(HttpRequest.HttpMethod.GET, "https://update.vendor.example/api/Update", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                commonLog.e("responseInfo.result>>>" + responseInfo.result);
                // An empty body and the literal text null both count as no update and show the
                // up-to-date toast.
                if (!TextUtils.isEmpty(responseInfo.result) && !"null".equals(responseInfo.result)) {
                    UpdateInfo appInfos[] = JsonUtils.parUpdateJson(responseInfo.result);
                    // A null result from parUpdateJson means the body could not be parsed, and the
                    // method ends without any message.
                    if (appInfos == null) {
                        return; // 不是json
                    }
                    if (appInfos.length == 0) { // 空数组: 没有更新
                        ToastUtils.showToastLong(SettingActivity.this, R.string.update_newest);
                        return;
                    }
                    // When several entries come back, only the first is offered in the dialog.
                    UpdateInfo updateInfo = appInfos[0];
                    UpdateDialog updateDialog = new UpdateDialog(SettingActivity.this, updateInfo);
                    updateDialog.show();
                } else {
                      ToastUtils.showToastLong(SettingActivity.this,  R.string.update_newest);
                }
            }
        });
    }
}
