package com.zalrezo.elfin.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.dialog.HideFWDialog;
import com.zalrezo.elfin.dialog.ScriptRTDDialog;
import com.zalrezo.elfin.dialog.ScriptUIDialog;
import com.zalrezo.mobileanjian.ipc.MqAgent;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;

/**
 * Draggable overlay: tapping the logo toggles the toolbar, and dropping it on the delete area asks
 * to hide the overlay.
 */
public class ElfinFloatView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	private AppContext mAppContext;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private DeleteFloatView mDeleteFloatView;

	private View mLayoutToolBar;
	private ImageView mImageViewRun;
	private TextView mTextViewRun;

	/** 按下时的触点和窗口位置 */
	private float mDownX, mDownY;
	private int mStartX, mStartY;
	private int mTouchSlop;
	private boolean isMoved;

	public ElfinFloatView(Context context, DeleteFloatView deleteFloatView) {
		super(context);
		mAppContext = (AppContext) context.getApplicationContext();
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mDeleteFloatView = deleteFloatView;
		// Movement below this slop counts as a tap, not a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mParams = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Starts at the left edge, a quarter of the way down the screen.
		mParams.y = mAppContext.heightPixels / 4;

		initView();
	}

	/** 初始化控件 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.floatview_elfin, this);
		mLayoutToolBar = findViewById(R.id.elfin_layout_toolbar);
		mImageViewRun = (ImageView) findViewById(R.id.elfin_imageview_run);
		mTextViewRun = (TextView) findViewById(R.id.elfin_textview_run);
		findViewById(R.id.elfin_imageview_logo).setOnTouchListener(this);
		mImageViewRun.setOnClickListener(this);
		findViewById(R.id.elfin_imageview_option).setOnClickListener(this);
		findViewById(R.id.elfin_imageview_rtd).setOnClickListener(this);
		findViewById(R.id.elfin_imageview_back).setOnClickListener(this);
		upadateElfinImages();
	}

	@Override
	public WindowManager.LayoutParams getLayoutParams() {
		return mParams;
	}

	/** 按脚本状态显示运行/停止 */
	public void upadateElfinImages() {
		// State 2 means a script is running, so the button offers stop.
		mImageViewRun.setImageResource(mAppContext.STATE_SCRIPT == 2 ? R.drawable.ic_stop : R.drawable.ic_run);
		mTextViewRun.setText(mAppContext.STATE_SCRIPT == 2 ? R.string.stop : R.string.start);
	}

	/** 屏幕旋转后，保证悬浮窗仍在屏幕内 */
	public void rotateScreen() {
		mAppContext.initMeasure();
		// Clamp into the new screen size; for example, x 1500 on a 1080 px screen with a 100 px
		// view becomes 980.
		mParams.x = Math.max(0, Math.min(mParams.x, mAppContext.widthPixels - getWidth()));
		mParams.y = Math.max(0, Math.min(mParams.y, mAppContext.heightPixels - getHeight()));
		mWindowManager.updateViewLayout(this, mParams);
	}

	/** 展开/收起工具栏 */
	public void changeToolBarState(boolean open) {
		mLayoutToolBar.setVisibility(open ? VISIBLE : GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mStartX = mParams.x;
			mStartY = mParams.y;
			isMoved = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - mDownX);
			int dy = (int) (event.getRawY() - mDownY);
			// Ignore jitter until the finger leaves the slop on either axis; after that every move
			// counts, however small.
			if (!isMoved && Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
				break;
			}
			if (!isMoved) {
				isMoved = true;
				// The delete area appears once per drag, at the first real move.
				mDeleteFloatView.setVisibility(VISIBLE);
			}
			// Offsets are taken from the start position, not the last event, so rounding does not
			// add up.
			mParams.x = mStartX + dx;
			mParams.y = mStartY + dy;
			mWindowManager.updateViewLayout(this, mParams);
			break;

		case MotionEvent.ACTION_UP:
			if (!isMoved) {
				// A gesture that never moved is a tap and toggles the toolbar.
				changeToolBarState(mLayoutToolBar.getVisibility() != VISIBLE);
			} else if (mDeleteFloatView.contains(event.getRawX(), event.getRawY())) {
				showHideDialog();
			}
			// fall through: 拖动结束，隐藏删除区
		case MotionEvent.ACTION_CANCEL:
			// Reached by UP as well as CANCEL, so the delete area always hides when the gesture
			// ends.
			mDeleteFloatView.setVisibility(GONE);
			break;
		}
		// Consumes every event, so the logo receives the whole gesture, including UP.
		return true;
	}

	/** 询问是否隐藏悬浮窗 */
	private void showHideDialog() {
		HideFWDialog dialog = new HideFWDialog(getContext());
		dialog.setOnHideOKClickListener(new HideFWDialog.OnHideOKClickListener() {
			@Override
			public void onClick(View hideOk) {
				// Only hides this view; it stays attached to the window manager.
				setVisibility(GONE);
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.elfin_imageview_run:
			// State 1 runs the script and state 2 stops it; any other state does nothing.
			if (mAppContext.STATE_SCRIPT == 1) {
				mAppContext.runScript();
			} else if (mAppContext.STATE_SCRIPT == 2) {
				MqAgent.getInstance().stopScript();
			}
			break;

		case R.id.elfin_imageview_option:
			new ScriptUIDialog(getContext()).show();
			break;

		case R.id.elfin_imageview_rtd:
			new ScriptRTDDialog(getContext()).show();
			break;

		case R.id.elfin_imageview_back:
			mAppContext.backApp();
			break;
		}
	}
}
