package com.zalrezo.elfin.fragment;

import android.support.v4.app.Fragment;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.log.CommonLog;

public class BaseFragement extends Fragment {

	/**
	 * Not assigned here; subclasses must set it before use.
	 */
	protected AppContext appContext;

	protected CommonLog commonLog = new CommonLog();
}
