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

	private TextView tvTitle;

	private ImageView imgRight;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
		imgLeft = (ImageView) findViewById(R.id.img_title_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		imgRight = (ImageView) findViewById(R.id.img_title_right);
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
	}

	public void setRightImage(int resId) {
		imgRight.setImageResource(resId);
	}

	public void setVisibilityLeftImage(int visibility) {
		imgLeft.setVisibility(visibility);
	}

	public void setVisibilityRightImage(int visibility) {
		imgRight.setVisibility(visibility);
	}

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
