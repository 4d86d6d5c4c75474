package com.zalrezo.elfin.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalrezo.elfin.AppContext;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;

public class DeleteFloatView extends FrameLayout {

	private AppContext mAppContext;
	private WindowManager.LayoutParams mParams;

	public DeleteFloatView(Context context) {
		super(context);
		mAppContext = (AppContext) context.getApplicationContext();
		LayoutInflater.from(context).inflate(R.layout.floatview_delete, this);
		// 删除区：屏幕底部居中，边长80dp
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		// Not touchable, so touches pass to the dragged float view; for example, 80dp at density
		// 3.0 is 240 px.
		mParams = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// Starts hidden; ElfinFloatView shows it only while a drag is under way.
		setVisibility(GONE);
	}

	@Override
	public WindowManager.LayoutParams getLayoutParams() {
		return mParams;
	}

	/** 屏幕坐标(x, y)是否在删除区内 */
	public boolean contains(float x, float y) {
		// Assumes the bottom-centre placement set above; for example, a width of 1080 and a size
		// of 240 give left 420.
		int left = (mAppContext.widthPixels - mParams.width) / 2;
		return x >= left && x <= left + mParams.width && y >= mAppContext.heightPixels - mParams.height;
	}
}
