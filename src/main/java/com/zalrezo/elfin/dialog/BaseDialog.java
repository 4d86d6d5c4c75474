package com.zalrezo.elfin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.log.CommonLog;

public class BaseDialog extends Dialog {

	protected AppContext mAppContext;

	protected CommonLog commonLog = new CommonLog();

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		// The application object must be an AppContext, or this cast fails.
		mAppContext = (AppContext) context.getApplicationContext();
	}

	/** 背景变暗 */
	protected void setBlurEffect(float dimAmount) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = dimAmount;
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		getWindow().setAttributes(lp);
	}

	/** 对话框大小：占屏幕宽高的比例 */
	protected void setDialogSize(float width, float height) {
		// The arguments are fractions of the screen size; for example, 0.8 of 1080 px gives 864
		// px.
		getWindow().setLayout((int) (mAppContext.widthPixels * width), (int) (mAppContext.heightPixels * height));
	}
}
