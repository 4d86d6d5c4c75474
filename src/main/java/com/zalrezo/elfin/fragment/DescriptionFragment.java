package com.zalrezo.elfin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nanpjjjljkjojijmjpjiji.zuduia.R;

/** 脚本说明：script.rtd */
public class DescriptionFragment extends BaseFragement {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_description, container, false);
		WebView webView = (WebView) view.findViewById(R.id.webview_description);
		try {
			// 打开asset只为检查它是否存在
			getActivity().getAssets().open("script.rtd").close();
			webView.loadUrl("file:///android_asset/script.rtd");
		} catch (Exception e) {
			// Any failure to open the asset hides the WebView and shows the no-description text
			// instead.
			webView.setVisibility(View.GONE);
			view.findViewById(R.id.tv_description_nortd).setVisibility(View.VISIBLE);
		}
		return view;
	}
}
