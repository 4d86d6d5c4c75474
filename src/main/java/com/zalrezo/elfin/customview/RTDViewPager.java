package com.zalrezo.elfin.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 主界面的 ViewPager */
public class RTDViewPager extends ViewPager {

	/**
	 * Only the XML constructor exists, so this view must be inflated from a layout.
	 */
	public RTDViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
