package com.zalrezo.elfin.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nanpjjjljkjojijmjpjiji.zuduia.R;

import java.util.ArrayList;

/** 主界面的标签页：选项、说明 */
public class TabAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	private String[] titles;

	public TabAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		// titles needs at least as many entries as fragments, or getPageTitle fails with an index
		// error.
		this.titles = context.getResources().getStringArray(R.array.tab_titles);
	}

	@Override
	public Fragment getItem(int position) {
		// The list passed in is kept as is, so changes to it show up here.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
