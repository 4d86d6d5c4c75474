package com.zalrezo.elfin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nanpjjjljkjojijmjpjiji.zuduia.R;

/** 标题栏：左图标、标题、右图标 */
public class TitleView extends LinearLayout {

	private ImageView imgLeft;

	private TextView tvLeft;

	private TextView tvTitle;

	private ImageView imgRight;

	private TextView tvRight;

	/**
	 * view_title must contain all five ids, or the setters below fail on a null view.
	 */
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
		imgLeft = (ImageView) findViewById(R.id.img_title_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		imgRight = (ImageView) findViewById(R.id.img_title_right);
		tvLeft = (TextView) findViewById(R.id.tv_title_left);
		tvRight = (TextView) findViewById(R.id.tv_title_right);
	}

	/** 图标是色块，图标上写出它的作用 */
	private static int wordOf(int resId) {
		// Any drawable other than setting, manage or cancel gets the back label, unknown ones
		// included.
		switch (resId) {
		case R.drawable.ic_setting:
			return R.string.setting;
		case R.drawable.ic_manage:
			return R.string.manage;
		case R.drawable.ic_cancel:
			return R.string.cancel;
		default:
			return R.string.back;
		}
	}

	public void setTitleText(int resId) {
		tvTitle.setText(resId);
	}

	public void setTitleText(String text) {
		tvTitle.setText(text);
	}

	public void setTitleSize(int size) {
		tvTitle.setTextSize(size);
	}

	public void setleftImage(int resId) {
		imgLeft.setImageResource(resId);
		// The caption is derived from the icon, so setting the icon always replaces the text.
		tvLeft.setText(wordOf(resId));
	}

	public void setRightImage(int resId) {
		imgRight.setImageResource(resId);
		tvRight.setText(wordOf(resId));
	}

	/**
	 * The icon and its caption are always shown or hidden together.
	 */
	public void setVisibilityLeftImage(int visibility) {
		imgLeft.setVisibility(visibility);
		tvLeft.setVisibility(visibility);
	}

	public void setVisibilityRightImage(int visibility) {
		imgRight.setVisibility(visibility);
		tvRight.setVisibility(visibility);
	}

	/**
	 * Only the image gets the click listener; the caption beside it does not.
	 */
	public void setOnLeftImageViewListener(final OnLeftImageViewListener listener) {
		imgLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onClick(view);
			}
		});
	}

	public void setOnRightImageViewListener(final OnRightImageViewListener listener) {
		imgRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onClick(view);
			}
		});
	}

	public interface OnLeftImageViewListener {
		void onClick(View view);
	}

	public interface OnRightImageViewListener {
		void onClick(View view);
	}
}
