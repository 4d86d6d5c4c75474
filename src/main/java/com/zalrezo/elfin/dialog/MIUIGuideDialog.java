package com.zalrezo.elfin.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nanpjjjljkjojijmjpjiji.zuduia.R;

public class MIUIGuideDialog extends BaseDialog implements View.OnClickListener {

	public MIUIGuideDialog(Context context) {
		super(context, R.style.Theme_Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_miuiguide);
		setBlurEffect(0.1f);
		setDialogSize(0.8f, 0.4f);
		findViewById(R.id.miuiguide_button_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 打开MIUI的应用权限页，开启悬浮窗
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		// The permission editor opens the page of the package named here.
		intent.putExtra("extra_pkgname", getContext().getPackageName());
		// NEW_TASK lets the activity start even when the dialog's context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		// The flag is stored before dismiss, as soon as the settings page is opened.
		mAppContext.sharedPreferences.edit().putBoolean("com.zalrezo.elfin.20141029", false).apply();
		dismiss();
	}
}
