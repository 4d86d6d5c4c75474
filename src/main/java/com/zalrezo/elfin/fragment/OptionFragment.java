/*
 * Builds a script's option screen at runtime from a UI description file, then saves and restores
 * the chosen values through a JSON config file. When the activity is created, the script's bundled
 * assets are copied to the script's files on a background task. When that task finishes, the UI
 * file is turned into nested LinearLayouts by recursive JsonReader parsers, and each named control
 * is recorded in one of three lists. Those lists are the state shared by parsing, restoring
 * (parseOptionJson) and saving (generateOptionJson). The start button saves on a worker thread,
 * then posts to the Handler, which starts the script.
 */
package com.zalrezo.elfin.fragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.JsonReader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrezo.ad.activity.WebActivity;
import com.zalrezo.ad.constant.AdConstants;
import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.activity.MainActivity;
import com.zalrezo.elfin.dialog.MIUIGuideDialog;
import com.zalrezo.elfin.util.FileUtils;
import com.zalrezo.elfin.util.RootUtil;
import com.zalrezo.mqm.MiscUtilities;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionFragment extends BaseFragement implements View.OnClickListener {
	private ScrollView scrollViewUI;
	/**
	 * Filled only by the control parsers, and only with controls that carry a name tag. That tag
	 * string is the key under which the control's value is saved and restored.
	 */
	private ArrayList<CheckBox> CheckBoxList = new ArrayList<CheckBox>();
	private ArrayList<Spinner> SpinnerList = new ArrayList<Spinner>();
	private ArrayList<EditText> EditTextList = new ArrayList<EditText>();
	private View viewParent;
	private Button btnRun;
	private MainActivity mainActivity;

	/**
	 * Built in the constructor with the no-argument Handler, so handleMessage runs on the Looper
	 * of the thread that constructs the fragment. The UI calls made in it need that to be the main
	 * thread.
	 */
	private Handler handler;
	private final int MESSAGE_WHAT_LOADSCRIPT = 100;

	public static final String ACTION_DUETIME = "com_zalrezo_elfin_duetime";
	public static final String INTENT_EXTRA_DUETIME = "duetime";

	public OptionFragment() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MESSAGE_WHAT_LOADSCRIPT:
					// The guide dialog is chosen while the stored flag is true (it defaults to
					// true when unset) and the http.agent system property contains the marker
					// text. The flag is not written here. Otherwise the script state is set, the
					// task is sent to the back and the floating view is shown.
					if (appContext.sharedPreferences.getBoolean("com.zalrezo.elfin.20141029", true) && System.getProperty("http.agent").contains("MIUI"))
					{
						MIUIGuideDialog dialog = new MIUIGuideDialog(mainActivity);
						dialog.show();
					} else {
						// 设置脚本状态
						appContext.STATE_SCRIPT = 1;
						// 退到后台
						mainActivity.moveTaskToBack(true);
						// 显示悬浮窗
						appContext.showFloatView();
					}
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_option, container, false);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mainActivity and appContext must be assigned before initView and copyScriptFiles,
		// because both of them, the handler and every parser read these fields.
		mainActivity = (MainActivity) getActivity();
		appContext = (AppContext) mainActivity.getApplicationContext();
		viewParent = getView();
		initView();
		// Only starts the asynchronous copy. The dynamic controls are built later, in initQUI,
		// once the copy completes.
		copyScriptFiles();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		try {
			// If the copy task has not finished yet, the control lists are empty and this restore
			// does nothing. initQUI repeats the call once the controls exist.
			parseOptionJson();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	/**
	 * Opens the five assets in a fixed order and pairs each stream with the destination file at
	 * the same position. If opening any asset throws, a four-file task is started instead, with
	 * the streams opened so far. For example, when only script.rtd is absent, the first four files
	 * are still copied and the rtd file is left untouched.
	 */
	public void copyScriptFiles() {
		AssetManager assetManager = appContext.getAssets();
		File lcFile = appContext.mScript.getLcFile();
		File propFile = appContext.mScript.getPropFile();
		File atcFile = appContext.mScript.getAtcFile();
		File uiFile = appContext.mScript.getUiFile();
		File rtdFile = appContext.mScript.getRtdFile();
		InputStream lcInputStream = null;
		InputStream propInputStream = null;
		InputStream atcInputStream = null;
		InputStream uiInputStream = null;
		InputStream rtdInputStream = null;
		try {
			lcInputStream = assetManager.open("script.lc");
			propInputStream = assetManager.open("script.prop");
			atcInputStream = assetManager.open("script.atc");
			uiInputStream = assetManager.open("script.ui");
			rtdInputStream = assetManager.open("script.rtd");
			copyScriptFilesTask copyScriptFiles = new copyScriptFilesTask(lcFile, propFile, atcFile, uiFile, rtdFile);
			copyScriptFiles.execute(lcInputStream, propInputStream, atcInputStream, uiInputStream, rtdInputStream);
		} catch (IOException e) {
			copyScriptFilesTask copyScriptFiles = new copyScriptFilesTask(lcFile, propFile, atcFile, uiFile);
			copyScriptFiles.execute(lcInputStream, propInputStream, atcInputStream, uiInputStream);
		}
	}

	// 拷贝脚本内的文件信息
	private class copyScriptFilesTask extends AsyncTask<InputStream, Void, Boolean> {
		/**
		 * Destination files, matched by index to the streams passed to execute. There must be at
		 * least as many entries here as streams.
		 */
		private File[] destFiles;

		public copyScriptFilesTask(File... destFiles) {
			this.destFiles = destFiles;
		}

		@Override
		protected Boolean doInBackground(InputStream... inputStreams) {
			for (int i = 0; i < inputStreams.length; i++) {
				// The result is always true, so onPostExecute cannot tell whether a copy failed.
				FileUtils.copyToFile(inputStreams[i], destFiles[i]);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, which is why the views can be built here.
			initQUI();
		}
	}

	private void initView() {
		// The layout is expected to give the ScrollView a placeholder child, which initQUI later
		// replaces.
		scrollViewUI = (ScrollView) viewParent.findViewById(R.id.scrollview_ui);
		btnRun = (Button) viewParent.findViewById(R.id.btn_option_start);
		btnRun.setOnClickListener(this);
	}

	private void initQUI() {
		MiscUtilities miscUtilities = new MiscUtilities();
		// The converted UI text is logged and then parsed as JSON by ParsUIFile.
		String JsonUI = miscUtilities.LoadUIFile(appContext.mScript.getUiFile().getAbsolutePath(), true);
		commonLog.e("转换后>>>" + JsonUI);
		LinearLayout linearLayoutParent = ParsUIFile(JsonUI);
		// An empty result, which is what ParsUIFile returns on a parse error or when no matching
		// section exists, keeps the placeholder. A ScrollView holds a single child, so the old one
		// is removed before the new layout is added.
		if (linearLayoutParent.getChildCount() > 0) {
			scrollViewUI.removeViewAt(0);
			scrollViewUI.addView(linearLayoutParent);
		}
		// Saved values are applied first. The current values are then written back, so the config
		// ends up with a key for every named control, including the defaults of controls not seen
		// before.
		try {
			parseOptionJson();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			generateOptionJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 解析json文件 */
	private LinearLayout ParsUIFile(String JsonUIFile) {
		// Only top-level names that start with the ui_activity string are built. If several match,
		// the last one wins. On any exception the error is logged and the layout assigned so far
		// is returned: an empty one if the failure happened inside the matching section. Controls
		// parsed before the error stay in the lists.
		JsonReader reader = new JsonReader(new StringReader(JsonUIFile));
		LinearLayout linearLayout = new LinearLayout(mainActivity);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String activity = reader.nextName();
				if (activity.startsWith(getString(R.string.ui_activity))) {
					linearLayout = ParMainLayout(reader);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			commonLog.e("界面标签解析出错了！！");
		}
		return linearLayout;
	}

	/** 解析主节点 */
	private LinearLayout ParMainLayout(JsonReader reader) throws IOException {
		// The root column fills its parent.
		LinearLayout linearLayout = new LinearLayout(mainActivity);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		reader.beginObject();
		// Each key picks a control parser. JsonReader reads duplicate keys one after another, so
		// two entries with the same control name produce two controls, added in file order. Names
		// are compared without case, except the checkbox name, which must match exactly.
		while (reader.hasNext()) {
			String nodeName = reader.nextName();
			if (getString(R.string.ui_linearlayout).equalsIgnoreCase(nodeName)) {
				LinearLayout linearLayoutHorizonal = ParsHorizontalLayout(reader);
				linearLayout.addView(linearLayoutHorizonal);
			} else if (getString(R.string.ui_textview).equalsIgnoreCase(nodeName)) {
				TextView tvText = ParsTextView(reader);
				linearLayout.addView(tvText);
			} else if (getString(R.string.ui_edittext).equalsIgnoreCase(nodeName)) {
				EditText editText = ParsEditText(reader);
				linearLayout.addView(editText);
			} else if (getString(R.string.ui_checkbox).equals(nodeName)) {
				CheckBox checkBox = ParsCheckBox(reader);
				linearLayout.addView(checkBox);
			} else if (getString(R.string.ui_spinner).equalsIgnoreCase(nodeName)) {
				Spinner spinner = ParSpinner(reader);
				linearLayout.addView(spinner);
			} else {
				commonLog.e("ParMainLayout没有此节点");
				// Skipping the value of an unknown key keeps the reader aligned with the next
				// name.
				reader.skipValue();
			}
		}
		reader.endObject();
		return linearLayout;
	}

	/** 解析水平分割的视图(LinearLayout) */
	private LinearLayout ParsHorizontalLayout(JsonReader reader) throws IOException {
		// Builds a row in which children sit side by side and are vertically centred. A nested
		// layout key recurses, so rows can contain rows.
		LinearLayout linearLayout = new LinearLayout(mainActivity);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		reader.beginObject();
		while (reader.hasNext()) {
			String nodeName = reader.nextName();
			if (getString(R.string.ui_linearlayout).equalsIgnoreCase(nodeName)) {
				linearLayout.addView(ParsHorizontalLayout(reader));
			} else if (getString(R.string.ui_textview).equalsIgnoreCase(nodeName)) {
				TextView tvText = ParsTextView(reader);
				linearLayout.addView(tvText);
			} else if (getString(R.string.ui_edittext).equalsIgnoreCase(nodeName)) {
				EditText editText = ParsEditText(reader);
				linearLayout.addView(editText);
			} else if (getString(R.string.ui_checkbox).equals(nodeName)) {
				CheckBox checkBox = ParsCheckBox(reader);
				linearLayout.addView(checkBox);
			} else if (getString(R.string.ui_spinner).equalsIgnoreCase(nodeName)) {
				Spinner spinner = ParSpinner(reader);
				linearLayout.addView(spinner);
			} else {
				commonLog.e("ParsHorizontalLayout没有此节点");
				reader.skipValue();
			}
		}
		reader.endObject();
		return linearLayout;
	}

	/** 解析TextView */
	private TextView ParsTextView(JsonReader reader) throws IOException {
		TextView textView = new TextView(mainActivity);
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		// The normal size is applied first, so a missing size key leaves it in place.
		textView.setTextSize(appContext.getInteger(R.integer.ui_textSize_normal));
		reader.beginObject();
		while (reader.hasNext()) {
			String nodeName = reader.nextName();
			if (getString(R.string.ui_name).equalsIgnoreCase(nodeName)) {
				String tag = reader.nextString();
				textView.setTag(tag);
			} else if (getString(R.string.ui_textview_textcontent).equalsIgnoreCase(nodeName)) {
				String textViewText = reader.nextString();
				textView.setText(textViewText);
			} else if (getString(R.string.ui_textsize).equalsIgnoreCase(nodeName)) {
				// A size above the minimum is used as given. A size at or below the minimum is
				// raised to the minimum, except that exactly the default marker keeps the normal
				// size. If the minimum were 10 and the marker 0, then 14 gives 14, 5 gives 10 and
				// 0 leaves the size unchanged.
				int textSize = reader.nextInt();
				if (textSize > appContext.getInteger(R.integer.ui_textsize_min)) {
					textView.setTextSize(textSize);
				} else {
					if (textSize != appContext.getInteger(R.integer.ui_textSize_default)) {
						textView.setTextSize(appContext.getInteger(R.integer.ui_textsize_min));
					}
				}
			} else if (getString(R.string.ui_layout_height).equalsIgnoreCase(nodeName)) {
				int height = reader.nextInt();
				// Height and width are applied only when they exceed the configured default, so a
				// value at or below it keeps WRAP_CONTENT sizing.
				if (height > appContext.getInteger(R.integer.ui_default_height)) {
					textView.setHeight(height);
				}
			} else if (getString(R.string.ui_layout_width).equalsIgnoreCase(nodeName)) {
				int width = reader.nextInt();
				if (width > appContext.getInteger(R.integer.ui_default_width)) {
					textView.setWidth(width);
				}
			} else {
				commonLog.e("ParsTextView没有此节点");
				reader.skipValue();
			}
		}
		reader.endObject();
		return textView;
	}

	/** 解析EditText */
	private EditText ParsEditText(JsonReader reader) throws IOException {
		EditText editText = new EditText(mainActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(layoutParams);
		editText.setTextSize(appContext.getInteger(R.integer.ui_textSize_normal));
		editText.setSingleLine(true);
		reader.beginObject();
		while (reader.hasNext()) {
			String nodeName = reader.nextName();
			if (getString(R.string.ui_name).equalsIgnoreCase(nodeName)) {
				String tag = reader.nextString();
				editText.setTag(tag);
			} else if (getString(R.string.ui_edittext_hintcontent).equalsIgnoreCase(nodeName)) {
				String textViewText = reader.nextString();
				editText.setHint(textViewText);
			} else if (getString(R.string.ui_textsize).equalsIgnoreCase(nodeName)) {
				int textSize = reader.nextInt();
				if (textSize > appContext.getInteger(R.integer.ui_textsize_min)) {
					editText.setTextSize(textSize);
				} else {
					if (textSize != appContext.getInteger(R.integer.ui_textSize_default)) {
						editText.setTextSize(appContext.getInteger(R.integer.ui_textsize_min));
					}
				}
			} else if (getString(R.string.ui_layout_height).equalsIgnoreCase(nodeName)) {
				int height = reader.nextInt();
				if (height > appContext.getInteger(R.integer.ui_default_height)) {
					editText.setHeight(height);
				}
			} else if (getString(R.string.ui_layout_width).equalsIgnoreCase(nodeName)) {
				int width = reader.nextInt();
				if (width > appContext.getInteger(R.integer.ui_default_width)) {
					editText.setWidth(width);
				}
			} else if (getString(R.string.ui_edittext_maxlength).equalsIgnoreCase(nodeName)) {
				// Zero or a negative value adds no limit. setFilters replaces any filters set
				// before.
				int maxLength = reader.nextInt();
				if (maxLength > 0) {
					InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
					editText.setFilters(filters);
				}
			} else if (getString(R.string.ui_edittext_inputnumber).equalsIgnoreCase(nodeName)) {
				boolean isNumber = false;
				try {
					// A value that is not a boolean makes nextBoolean throw. skipValue then
					// consumes it so parsing can continue, and isNumber stays false.
					isNumber = reader.nextBoolean();
				} catch (Exception e) {
					commonLog.e("EditText解析异常了");
					reader.skipValue();
				}
				if (isNumber) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
			} else if (getString(R.string.ui_edittext_defaultcontent).equalsIgnoreCase(nodeName)) {
				String textViewText = reader.nextString();
				editText.setText(textViewText);
			} else {
				commonLog.e("ParsEditText没有此节点");
				reader.skipValue();
			}
		}
		// Only named fields are kept, because the tag is the config key.
		if (editText.getTag() != null) { // 没有名称的控件不保存
			EditTextList.add(editText);
		}
		reader.endObject();
		return editText;
	}

	/** 解析CheckBox */
	private CheckBox ParsCheckBox(JsonReader reader) throws IOException {
		CheckBox checkBox = new CheckBox(mainActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		checkBox.setLayoutParams(layoutParams);
		checkBox.setTextSize(appContext.getInteger(R.integer.ui_textSize_normal));
		reader.beginObject();
		while (reader.hasNext()) {
			String nodeName = reader.nextName();
			if (getString(R.string.ui_name).equalsIgnoreCase(nodeName)) {
				String tag = reader.nextString();
				commonLog.e("名称>>>>" + tag);
				checkBox.setTag(tag);
			} else if (getString(R.string.ui_checkbox_hintcontent).equalsIgnoreCase(nodeName)) {
				String textViewText = reader.nextString();
				checkBox.setText(textViewText);
			} else if (getString(R.string.ui_checkbox_checked).equalsIgnoreCase(nodeName)) {
				boolean isChecked = reader.nextBoolean();
				if (isChecked) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			} else if (getString(R.string.ui_textsize).equalsIgnoreCase(nodeName)) {
				int textSize = reader.nextInt();
				if (textSize > appContext.getInteger(R.integer.ui_textsize_min)) {
					checkBox.setTextSize(textSize);
				} else {
					if (textSize != appContext.getInteger(R.integer.ui_textSize_default)) {
						checkBox.setTextSize(appContext.getInteger(R.integer.ui_textsize_min));
					}
				}
			} else if (getString(R.string.ui_layout_height).equalsIgnoreCase(nodeName)) {
				int height = reader.nextInt();
				if (height > appContext.getInteger(R.integer.ui_default_height)) {
					checkBox.setHeight(height);
				}
			} else if (getString(R.string.ui_layout_width).equalsIgnoreCase(nodeName)) {
				int width = reader.nextInt();
				if (width > appContext.getInteger(R.integer.ui_default_width)) {
					checkBox.setWidth(width);
				}
			} else {
				commonLog.e("ParsCheckBox没有此节点");
				reader.skipValue();
			}
		}
		reader.endObject();
		// A checkbox without a name still appears on screen but is neither saved nor restored.
		if (checkBox.getTag() != null) { // 没有名称的控件不保存
			CheckBoxList.add(checkBox);
		}
		return checkBox;
	}

	/** 解析Spinner */
	private Spinner ParSpinner(JsonReader reader) throws IOException {
		Spinner spinner = new Spinner(mainActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		spinner.setLayoutParams(layoutParams);
		reader.beginObject();
		while (reader.hasNext()) {
			String nodeName = reader.nextName();
			// A fresh list is built for each key, so a second items key replaces the adapter
			// rather than appending to it.
			List<String> spinnerItems = new ArrayList<String>();
			if (getString(R.string.ui_name).equalsIgnoreCase(nodeName)) {
				String tag = reader.nextString();
				spinner.setTag(tag);
			} else if (getString(R.string.ui_spinner_items).equalsIgnoreCase(nodeName)) {
				reader.beginArray();
				while (reader.hasNext()) {
					String item = reader.nextString();
					spinnerItems.add(item);
				}
				reader.endArray();
				ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, spinnerItems);
				arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(arrAdapter);
			} else if (getString(R.string.ui_spinner_defaultitem).equalsIgnoreCase(nodeName)) {
				int defaultItem = reader.nextInt();
				try {
					// If setSelection throws, for example on a bad index, the spinner falls back
					// to the first item.
					spinner.setSelection(defaultItem, true);
				} catch (Exception e) {
					spinner.setSelection(0);
				}
			} else {
				commonLog.e("ParSpinner没有此节点");
				reader.skipValue();
			}
		}
		reader.endObject();
		if (spinner.getTag() != null) { // 没有名称的控件不保存
			SpinnerList.add(spinner);
		}
		return spinner;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_option_start:
			// Without root access, a guide page is opened in WebActivity and a toast is shown. The
			// break skips starting the script.
			if (!RootUtil.isRoot()) {
				Intent intent = new Intent(mainActivity, WebActivity.class);
				intent.putExtra(AdConstants.URL_EXTRA_KEY, AdConstants.ROOT_LEAD_URL);
				startActivity(intent);
				appContext.showToast(R.string.app_ungetroot);
				break;
			}
			// The config is written off the main thread. The message is sent only after the write
			// returns or fails, so the Handler always reacts after saving has been attempted.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						generateOptionJson();
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(MESSAGE_WHAT_LOADSCRIPT);
				}
			}).start();

			break;
		}
	}

	/**
	 * Each named control becomes one key: a checkbox gives a boolean, a spinner its selected index
	 * (or -1 when nothing is selected), and an edit field its text. For example, a checked box
	 * "a", a spinner "b" at index 2 and a field "c" holding 5 give {"a":true,"b":2,"c":"5"}. When
	 * tags repeat, a later put overwrites an earlier one, in the order checkboxes, spinners, then
	 * edit fields.
	 */
	public void generateOptionJson() throws Exception {
		JSONObject JsonOption = new JSONObject();
		for (CheckBox checkBox : CheckBoxList) {
			JsonOption.put(checkBox.getTag().toString(), checkBox.isChecked());
		}
		for (Spinner spinner : SpinnerList) {
			JsonOption.put(spinner.getTag().toString(), spinner.getSelectedItemPosition());
		}
		for (EditText editText : EditTextList) {
			JsonOption.put(editText.getTag().toString(), editText.getText().toString());
		}

		// The cfg file is replaced as a whole on every save.
		FileOutputStream stream = new FileOutputStream(appContext.mScript.getCfgFile().getAbsolutePath());
		OutputStreamWriter opstreamwite = new OutputStreamWriter(stream, "UTF-8");
		BufferedWriter bw = new BufferedWriter(opstreamwite);
		bw.write(JsonOption.toString());
		// Closing the BufferedWriter flushes the text and closes the wrapped streams.
		bw.close();
	}

	private void parseOptionJson() throws JSONException {
		File optionFile = appContext.mScript.getCfgFile();
		// With no config file nothing is restored and the controls keep the values taken from the
		// UI file. Malformed JSON throws JSONException to the caller.
		if (optionFile.exists()) {
			String optionJSON = FileUtils.readTextFile(optionFile);
			JSONObject JsonProp = new JSONObject(optionJSON);
			for (Spinner spinner : SpinnerList) {
				String selection = spinner.getTag().toString();
				commonLog.e("tag>>>" + selection);
				// optInt coerces numeric strings. A missing key or a value that cannot be
				// converted falls back to the current position.
				int position = JsonProp.optInt(selection, spinner.getSelectedItemPosition()); // 没有的键保持当前值
				spinner.setSelection(position);
			}
			for (CheckBox checkBox : CheckBoxList) {
				// optBoolean also accepts the strings "true" and "false". Any other value keeps
				// the current state.
				boolean result = JsonProp.optBoolean(checkBox.getTag().toString(), checkBox.isChecked());
				checkBox.setChecked(result);
			}
			for (EditText editText : EditTextList) {
				// optString falls back only when the key is absent. Any other stored value is
				// turned into text, so a saved true would become the text "true".
				String result = JsonProp.optString(editText.getTag().toString(), editText.getText().toString());
				editText.setText(result);
			}
		}
	}

}
