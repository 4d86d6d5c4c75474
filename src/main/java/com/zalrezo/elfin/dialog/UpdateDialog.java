/*
 * Shows one UpdateInfo, then downloads and installs the new APK when the user agrees.
 * changeButtonsState sets the starting layout from the update type: type 0 is a forced update that
 * offers one button and cannot be dismissed, while any other type offers update-now and next-time
 * and can be cancelled. download swaps in the progress row and keeps its HttpHandler so that
 * cancelDownload can stop the transfer. A finished file is installed only if isSignedLikeThisApp
 * accepts it, and a cancel, failure or rejected file puts the buttons back to their starting
 * state.
 */
package com.zalrezo.elfin.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrezo.elfin.entity.UpdateInfo;
import com.zalrezo.elfin.net.XUtilsHttpClient;
import com.zalrezo.elfin.util.AppDeviceUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTextViewSize;

    private TextView mTextViewUpdateContent;

    private TextView mTextViewProgress;

    private Button mButtonForceUpdate;

    private Button mButtonUpdate;

    private Button mButtonNextTime;

    private Button mButtonCancel;

    private ProgressBar mProgressBarDownload;

    private LinearLayout mLinearLayoutUpdate;

    private LinearLayout mLinearLayoutDownload;

    /**
     * null until download() runs. cancelDownload calls cancel on it.
     */
    private HttpHandler<File> mHttpDownloadHandler;

    private UpdateInfo updateInfo;

    public UpdateDialog(Context context, UpdateInfo updateInfo) {
	super(context, R.style.Theme_Dialog);
	getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT); // 设置对话框窗口类型
	this.updateInfo = updateInfo;
    }

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.update_dialog);
	setDialogSize(0.8f, 0.6f);//对话框大小与窗口
	initView();
    }

    private void initView() {
	mTextViewSize = (TextView) findViewById(R.id.update_dialog_textview_size);
	mTextViewUpdateContent = (TextView) findViewById(R.id.update_dialog_textview_updatecontent);
	mTextViewProgress = (TextView) findViewById(R.id.update_dialog_textview_downloadprogress);
	mButtonForceUpdate = (Button) findViewById(R.id.update_dialog_button_forceupdate);
	mButtonUpdate = (Button) findViewById(R.id.update_dialog_button_updatenow);
	mButtonNextTime = (Button) findViewById(R.id.update_dialog_button_nexttime);
	mButtonCancel = (Button) findViewById(R.id.update_dialog_button_cancel);
	mProgressBarDownload = (ProgressBar) findViewById(R.id.update_dialog_progressBar);
	mLinearLayoutUpdate = (LinearLayout) findViewById(R.id.update_dialog_linearlayout_update);
	mLinearLayoutDownload = (LinearLayout) findViewById(R.id.update_dialog_linearlayout_download);

	mButtonForceUpdate.setOnClickListener(this);
	mButtonUpdate.setOnClickListener(this);
	mButtonNextTime.setOnClickListener(this);
	mButtonCancel.setOnClickListener(this);

	changeButtonsState();// 根据不同的更新类型，改变按钮的状态

	// The size is shown exactly as stored in UpdateInfo, with MB appended and no conversion.
	mTextViewSize.setText(updateInfo.getFileSize() + "MB");
	mTextViewUpdateContent.setText(updateInfo.getUpdateNotice());
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.update_dialog_button_cancel:// 取消下载
	    cancelDownload();
	    break;

	case R.id.update_dialog_button_forceupdate:// 强制更新
	    download();
	    break;

	case R.id.update_dialog_button_nexttime:// 下次再说
	    dismiss();
	    break;

	case R.id.update_dialog_button_updatenow:// 立即更新
	    download();
	    break;

	default:
	    break;
	}

    }

    private void cancelDownload() {
	mHttpDownloadHandler.cancel();
	changeButtonsState();

    }

    /**
     * Restores the layout shown before any download. It runs at start, after a cancel, after a
     * failed download and after a rejected file.
     */
    private void changeButtonsState() {
	mLinearLayoutDownload.setVisibility(View.GONE);
	// Type 0: only the force-update button is shown, and neither the back key nor an outside touch
	// can close the dialog.
	if (updateInfo.getUpdateType() == 0) {
	    mLinearLayoutUpdate.setVisibility(View.GONE);
	    mButtonForceUpdate.setVisibility(View.VISIBLE);
	    setCancelable(false);// 设置窗口是否可以由用户按[back]键取消
	    setCanceledOnTouchOutside(false);// 设置对话框以外的区域被触摸时，对话框不会自动取消
	} else {
	    mLinearLayoutUpdate.setVisibility(View.VISIBLE);
	    mButtonForceUpdate.setVisibility(View.GONE);
	    setCancelable(true);// 设置窗口是否可以由用户按[back]键取消
	    setCanceledOnTouchOutside(true);// 设置对话框以外的区域被触摸时，对话框会自动取消
	}
    }

    private void download() {
	// Locks the dialog while downloading so that it cannot be closed in the middle of a transfer.
	setCanceledOnTouchOutside(false);
	setCancelable(false);
	mLinearLayoutDownload.setVisibility(View.VISIBLE);
	mLinearLayoutUpdate.setVisibility(View.GONE);
	mButtonForceUpdate.setVisibility(View.GONE);

	// The target is <external storage root>/<package name>.apk, the same path on every attempt.
	String target = Environment.getExternalStorageDirectory()
		+ File.separator + getContext().getPackageName() + ".apk";
	commonLog.e("target>>>"+target);
	mHttpDownloadHandler = XUtilsHttpClient.getInstence(getContext())
		.download(updateInfo.getDownLoadPath(), // 请求的服务器路径
			target, // 下载后文件的存储路径 注意是要完全路径
			new RequestCallBack<File>() {

			    @Override
			    public void onLoading(long total, long current,
				    boolean isUploading) {
				super.onLoading(total, current, isUploading);
				String downloadSize = FileUtils
					.byteCountToDisplaySize(BigInteger
						.valueOf(current));
				String fileSzie = FileUtils
					.byteCountToDisplaySize(BigInteger
						.valueOf(total));
				mTextViewProgress.setText(downloadSize + "/"
					+ fileSzie);
				// Multiplied as long before the cast, giving 0 to 100. For example, current
				// 3,145,728 of total 12,582,912 gives 25, and the text shows about "3 MB/12 MB".
				mProgressBarDownload.setProgress((int) (100
					* current / total));
			    }

			    @Override
			    public void onSuccess(ResponseInfo<File> responseInfo) {
				// A file that fails the check is deleted, and the user gets the buttons back
				// instead of an install prompt.
				if (!isSignedLikeThisApp(responseInfo.result)) {
				    if (responseInfo.result != null) {
					responseInfo.result.delete();
				    }
				    changeButtonsState();
				    return;
				}
				AppDeviceUtils.installApp(getContext(),
					responseInfo.result);
				// Closes once the file has been handed to the installer.
				dismiss();

			    }

			    @Override
			    public void onFailure(HttpException exception, String msg) {
				changeButtonsState(); // 下载失败: 恢复按钮, 可再试
			    }
			});

    }

    private boolean isSignedLikeThisApp(File apk) {
	// A missing path or a directory counts as a mismatch.
	if (apk == null || !apk.isFile()) {
	    return false;
	}
	PackageManager pm = getContext().getPackageManager();
	String packageName = getContext().getPackageName();
	PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
		PackageManager.GET_SIGNATURES);
	// The archive must parse, carry signatures and declare the same package name as this app.
	if (archive == null || archive.signatures == null
		|| archive.signatures.length == 0
		|| !packageName.equals(archive.packageName)) {
	    return false;
	}
	try {
	    PackageInfo installed = pm.getPackageInfo(packageName,
		    PackageManager.GET_SIGNATURES);
	    // Arrays.equals compares the two signature arrays element by element in order, so the
	    // count and every entry must match.
	    return installed.signatures != null
		    && Arrays.equals(archive.signatures, installed.signatures);
	} catch (PackageManager.NameNotFoundException e) {
	    // If no package is installed under this name, the file is treated as a mismatch.
	    return false;
	}
    }

}
