/*
 * Builds a settings dialog for a script from a JSON UI description and keeps its values in a JSON
 * config file. On creation the UI file is read into a string, parsed with a streaming JsonReader
 * into nested LinearLayouts of TextView, EditText, CheckBox and Spinner widgets, and shown inside
 * a ScrollView. Every named input widget is recorded in one of three lists while parsing. Those
 * lists then drive both directions: saved values are read from the config file into the widgets,
 * and the widgets' current values are written back to the same file, once at startup and again on
 * Save.
 */
package com.zalrezo.elfin.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.JsonReader;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrezo.mqm.MiscUtilities;
import com.nanpjjjljkjojijmjpjiji.zuduia.R;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each parse method consumes exactly one JSON object from the shared reader, so callers must hand
 * it the reader positioned just before that object's opening brace.
 */
public class ScriptUIDialog extends BaseDialog implements OnClickListener
{

	private ImageView mImageViewSetting;
	private Button mButtonSave;
	private ScrollView mScrollViewUI;
	/**
	 * Only widgets that received a name tag are added to these lists, so the tag is non-null for
	 * every entry and serves as its key in the config file.
	 */
	private ArrayList<CheckBox> mArrayListCheckBox = new ArrayList<>();
	private ArrayList<Spinner> mArrayListSpinner = new ArrayList<>();
	private ArrayList<EditText> mArrayListEditText = new ArrayList<>();

	public ScriptUIDialog(Context context)
	{
		super(context, R.style.Theme_Dialog);
		// A system alert window type lets the dialog appear outside an activity; Android only
		// allows it when the app holds the overlay permission.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_scriptui);
		setBlurEffect(0.1f);
		setDialogSize(0.8f, 0.6f);
		// initView must run first because initUIFile replaces the scroll view's content and relies
		// on the found views.
		initView();
		initUIFile();

	}

	private void initView()
	{
		mImageViewSetting = (ImageView) findViewById(R.id.scriptui_imageview_setting);
		mButtonSave = (Button) findViewById(R.id.scriptui_button_savesetting);
		mScrollViewUI = (ScrollView) findViewById(R.id.scriptui_scrollview);
		mImageViewSetting.setOnClickListener(this);
		mButtonSave.setOnClickListener(this);

	}

	private void initUIFile()
	{

		// The JSON text comes from the script's UI file; the second argument is passed through to
		// MiscUtilities as given.
		String JsonUI = new MiscUtilities().LoadUIFile(mAppContext.mScript.getUiFile().getAbsolutePath(), true);
		LinearLayout linearLayout = ParsUIFile(JsonUI);

		// An empty result leaves the layout's original scroll content in place.
		if (linearLayout.getChildCount() > 0)
		{
			// A ScrollView accepts a single direct child, so the existing child at index 0 is
			// removed before the generated layout is added.
			mScrollViewUI.removeViewAt(0);
			mScrollViewUI.addView(linearLayout);
		}

		try
		{
			// Saved values must be applied after parsing has filled the widget lists and before
			// the file is rewritten; reversing the order would overwrite saved values with the UI
			// file's defaults.
			parseUIConfigFile(mAppContext.mScript.getCfgFile());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			// Writing right away gives the config file an entry for every named widget, even when
			// the user never presses Save.
			generateUIConfigFile(mAppContext.mScript.getCfgFile());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * The top-level object is scanned for keys starting with the ui_activity string; if several
	 * match, the last one's layout is returned.
	 */
	private LinearLayout ParsUIFile(String JsonUI)
	{

		JsonReader reader = new JsonReader(new StringReader(JsonUI));

		// MainUI的LinearLayout
		LinearLayout linearLayout = new LinearLayout(getContext());

		try
		{
			String name = "";

			reader.beginObject();
			while (reader.hasNext())
			{
				name = reader.nextName();
				if (name.startsWith(getContext().getString(R.string.ui_activity)))
				{
					// 开始解析MainUI
					linearLayout = ParMainLayout(reader);
				} else
				{
					reader.skipValue();
				}
			}
			reader.endObject();

			// Any parse error is swallowed and the layout built so far is returned, which is the
			// empty one unless a main layout finished before the error. Widgets parsed before the
			// error remain in the lists.
			reader.close();
		} catch (Exception e)
		{
			// 解析失败时返回空布局
		}

		return linearLayout;
	}

	/**
	 * The outer layout is vertical and fills its parent. Each key names a widget type, and
	 * JsonReader reports repeated keys one by one, so the same type can appear many times, in
	 * document order.
	 */
	private LinearLayout ParMainLayout(JsonReader reader) throws IOException
	{
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		reader.beginObject();
		while (reader.hasNext())
		{
			// 获取UI块名称
			String jsonName = reader.nextName();
			if (getContext().getString(R.string.ui_linearlayout).equalsIgnoreCase(jsonName))
			{
				LinearLayout linearLayoutChild = ParsHorizontalLayout(reader);
				linearLayout.addView(linearLayoutChild);
				// 解析HongrizontalLayout标签
			} else if (getContext().getString(R.string.ui_textview).equalsIgnoreCase(jsonName))
			{
				TextView textView = ParsTextView(reader);
				linearLayout.addView(textView);
				// 解析TextView标签
			} else if (getContext().getString(R.string.ui_edittext).equalsIgnoreCase(jsonName))
			{
				// 解析EditText标签
				EditText editText = ParsEditText(reader);
				linearLayout.addView(editText);
			} else if (getContext().getString(R.string.ui_checkbox).equals(jsonName))
			{
				// 解析Checkbox标签
				CheckBox checkBox = ParsCheckBox(reader);
				linearLayout.addView(checkBox);
			} else if (getContext().getString(R.string.ui_spinner).equalsIgnoreCase(jsonName))
			{
				// 解析spinner标签
				Spinner spinner = ParSpinner(reader);
				linearLayout.addView(spinner);
			} else
			{
				reader.skipValue();
			}

		}

		reader.endObject();
		return linearLayout;
	}

	/**
	 * Same dispatch as the main layout, but children line up horizontally and can nest further
	 * horizontal layouts through recursion.
	 */
	private LinearLayout ParsHorizontalLayout(JsonReader reader) throws IOException
	{
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		linearLayout.setLayoutParams(params);
		reader.beginObject();
		while (reader.hasNext())
		{
			String jsonName = reader.nextName();

			if (getContext().getString(R.string.ui_linearlayout).equalsIgnoreCase(jsonName))
			{

				linearLayout.addView(ParsHorizontalLayout(reader));

				// 解析HongrizontalLayout标签
			} else if (getContext().getString(R.string.ui_textview).equalsIgnoreCase(jsonName))
			{
				// 解析TextView标签

				TextView textView = ParsTextView(reader);
				linearLayout.addView(textView);

			} else if (getContext().getString(R.string.ui_edittext).equalsIgnoreCase(jsonName))
			{
				// 解析EditText标签
				EditText editText = ParsEditText(reader);
				linearLayout.addView(editText);

			} else if (getContext().getString(R.string.ui_checkbox).equals(jsonName))
			{
				// 解析Checkbox标签
				CheckBox checkBox = ParsCheckBox(reader);
				linearLayout.addView(checkBox);

			} else if (getContext().getString(R.string.ui_spinner).equalsIgnoreCase(jsonName))
			{
				// 解析spinner标签
				Spinner spinner = ParSpinner(reader);
				linearLayout.addView(spinner);

			} else

			{
				reader.skipValue();
			}

		}

		reader.endObject();

		return linearLayout;

	}

	private TextView ParsTextView(JsonReader reader) throws IOException
	{
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		// Starts at the normal size so a text size that is missing, or equal to the default value,
		// leaves it there.
		textView.setTextSize(getInteger(R.integer.ui_textSize_normal));
		String name = "";
		String temp = "";
		reader.beginObject();

		while (reader.hasNext())
		{

			name = reader.nextName();

			if (getContext().getString(R.string.ui_name).equalsIgnoreCase(name))
			{
				temp = reader.nextString();
				textView.setTag(temp);

			} else if (getContext().getString(R.string.ui_textview_textcontent).equalsIgnoreCase(name))
			{
				temp = reader.nextString();
				textView.setText(temp);

			} else if (getContext().getString(R.string.ui_textsize).equalsIgnoreCase(name))
			{
				int textsize = reader.nextInt();
				// Sizes above ui_textsize_min are used as given; any other size except exactly
				// ui_textSize_default is raised to ui_textsize_min.
				if (textsize > getInteger(R.integer.ui_textsize_min))
				{
					textView.setTextSize(textsize);
				} else if (textsize != getInteger(R.integer.ui_textSize_default))
				{
					textView.setTextSize(getInteger(R.integer.ui_textsize_min));
				}

			} else if (getContext().getString(R.string.ui_layout_height).equalsIgnoreCase(name))
			{
				int height = reader.nextInt();
				// A height or width at or below the resource default is ignored and the view keeps
				// wrap_content.
				if (height > getInteger(R.integer.ui_default_height))
				{
					textView.setHeight(height);

				}
			} else if (getContext().getString(R.string.ui_layout_width).equalsIgnoreCase(name))
			{
				int width = reader.nextInt();
				if (width > getInteger(R.integer.ui_default_width))
				{
					textView.setWidth(width);
				}

			} else
			{
				reader.skipValue();
			}

		}

		reader.endObject();
		return textView;
	}

	/**
	 * Text size, height and width follow the same rules as for TextView. The name key sets the tag
	 * that becomes the widget's config key.
	 */
	private EditText ParsEditText(JsonReader reader) throws IOException
	{
		EditText editText = new EditText(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(params);
		editText.setTextSize(getInteger(R.integer.ui_textSize_normal));
		editText.setSingleLine(true);
		String name = "";
		String temp = "";
		reader.beginObject();

		while (reader.hasNext())
		{

			name = reader.nextName();

			if (getContext().getString(R.string.ui_name).equalsIgnoreCase(name))
			{
				temp = reader.nextString();
				editText.setTag(temp);
			} else if (getContext().getString(R.string.ui_edittext_hintcontent).equalsIgnoreCase(name))
			{

				temp = reader.nextString();
				editText.setHint(temp);
			} else if (getContext().getString(R.string.ui_textsize).equalsIgnoreCase(name))
			{
				int textsize = reader.nextInt();
				if (textsize > getInteger(R.integer.ui_textsize_min))
				{
					editText.setTextSize(textsize);
				} else if (textsize != getInteger(R.integer.ui_textSize_default))
				{
					editText.setTextSize(getInteger(R.integer.ui_textsize_min));
				}

			} else if (getContext().getString(R.string.ui_layout_height).equalsIgnoreCase(name))
			{
				int height = reader.nextInt();
				if (height > getInteger(R.integer.ui_default_height))
				{
					editText.setHeight(height);
				}
			} else if (getContext().getString(R.string.ui_layout_width).equalsIgnoreCase(name))
			{
				int width = reader.nextInt();
				if (width > getInteger(R.integer.ui_default_width))
				{
					editText.setWidth(width);
				}

			} else if (getContext().getString(R.string.ui_edittext_maxlength).equalsIgnoreCase(name))
			{
				int maxLenth = reader.nextInt();
				// Zero or negative lengths add no filter, so input length is unlimited.
				if (maxLenth > 0)
				{
					// 设置最大长度
					InputFilter[] filters =
					{ new InputFilter.LengthFilter(maxLenth) };
					editText.setFilters(filters);
				}

			} else if (getContext().getString(R.string.ui_edittext_inputnumber).equalsIgnoreCase(name))
			{
				boolean InputNumber = false;
				try
				{
					// When the value is not a boolean, nextBoolean throws without consuming it, so
					// skipValue is needed to keep the reader aligned with the next name.
					InputNumber = reader.nextBoolean();
				} catch (Exception e)
				{
					InputNumber = false;
					reader.skipValue();
				}
				if (InputNumber)
				{
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				}

			} else if (getContext().getString(R.string.ui_edittext_defaultcontent).equalsIgnoreCase(name))
			{
				temp = reader.nextString();
				editText.setText(temp);
			} else
			{
				reader.skipValue();
			}

		}
		// Registration happens after all keys are read, because the name key may come after other
		// properties.
		if (editText.getTag() != null) // 没有名称的控件不保存
		{
			mArrayListEditText.add(editText);
		}
		reader.endObject();
		return editText;
	}

	private CheckBox ParsCheckBox(JsonReader reader) throws IOException
	{
		CheckBox checkBox = new CheckBox(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		checkBox.setLayoutParams(params);

		checkBox.setTextSize(getInteger(R.integer.ui_textSize_normal));

		String name = "";
		String temp = "";

		reader.beginObject();
		while (reader.hasNext())
		{
			name = reader.nextName();

			if (getContext().getString(R.string.ui_name).equalsIgnoreCase(name))
			{
				temp = reader.nextString();
				checkBox.setTag(temp);

			} else if (getContext().getString(R.string.ui_checkbox_hintcontent).equalsIgnoreCase(name))
			{
				temp = reader.nextString();
				checkBox.setText(temp);

			} else if (getContext().getString(R.string.ui_checkbox_checked).equalsIgnoreCase(name))
			{
				// A non-boolean value here makes nextBoolean throw, and the whole parse is
				// abandoned by the caller's catch.
				boolean checked = reader.nextBoolean();
				if (checked)
				{
					checkBox.setChecked(true);
				} else
				{
					checkBox.setChecked(false);
				}
			} else if (getContext().getString(R.string.ui_textsize).equalsIgnoreCase(name))
			{
				int textsize = reader.nextInt();
				if (textsize > getInteger(R.integer.ui_textsize_min))
				{
					checkBox.setTextSize(textsize);
				} else if (textsize != getInteger(R.integer.ui_textSize_default))
				{
					checkBox.setTextSize(getInteger(R.integer.ui_textsize_min));
				}

			} else if (getContext().getString(R.string.ui_layout_height).equalsIgnoreCase(name))
			{
				int height = reader.nextInt();
				if (height > getInteger(R.integer.ui_default_height))
				{
					checkBox.setHeight(height);
				}
			} else if (getContext().getString(R.string.ui_layout_width).equalsIgnoreCase(name))
			{
				int width = reader.nextInt();
				if (width > getInteger(R.integer.ui_default_width))
				{
					checkBox.setWidth(width);
				}

			} else
			{
				reader.skipValue();
			}

		}

		if (checkBox.getTag() != null) // 没有名称的控件不保存
		{
			mArrayListCheckBox.add(checkBox);
		}
		reader.endObject();

		return checkBox;
	}

	private Spinner ParSpinner(JsonReader reader) throws IOException
	{

		Spinner spinner = new Spinner(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		spinner.setLayoutParams(params);

		String name = "";

		reader.beginObject();
		while (reader.hasNext())
		{
			name = reader.nextName();
			// A fresh list is created on each key but is only filled and used by the items branch.
			ArrayList<String> itemList = new ArrayList<>();

			if (getContext().getString(R.string.ui_name).equalsIgnoreCase(name))
			{

				String temp = reader.nextString();
				spinner.setTag(temp);

			} else if (getContext().getString(R.string.ui_spinner_items).equalsIgnoreCase(name))
			{
				// 开始循环
				String temp;
				reader.beginArray();
				while (reader.hasNext())
				{

					temp = reader.nextString();
					itemList.add(temp);
				}
				reader.endArray();

				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
						android.R.layout.simple_spinner_item, itemList);
				// The adapter shows the array strings in file order, so a saved value is a
				// zero-based index into this array.
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(arrayAdapter);

			} else if (getContext().getString(R.string.ui_spinner_defaultitem).equalsIgnoreCase(name))
			{

				// 设置默认选项
				int selectId = reader.nextInt();
				try
				{
					// If setSelection throws, the spinner falls back to the first item.
					spinner.setSelection(selectId, true);
				} catch (Exception e)
				{
					spinner.setSelection(0);
				}

			} else

			{
				reader.skipValue();
			}

		}
		reader.endObject();
		if (spinner.getTag() != null) // 没有名称的控件不保存
		{
			mArrayListSpinner.add(spinner);
		}
		return spinner;

	}

	/**
	 * 执行配置文件
	 * 
	 * @param UIConfigFile
	 * @throws JSONException
	 */
	private void parseUIConfigFile(File UIConfigFile) throws JSONException
	{
		// A missing file, a directory or null leaves every widget at the value it got from the UI
		// file.
		if (UIConfigFile != null && UIConfigFile.exists() && !UIConfigFile.isDirectory())
		{

			String json = null;

			try
			{
				json = FileUtils.readFileToString(UIConfigFile, "UTF-8");
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			JSONObject propObject = new JSONObject(json);

			for (Spinner spinner : mArrayListSpinner)
			{
				String key = spinner.getTag().toString();
				// optInt, optBoolean and optString fall back to the widget's current value when a
				// key is absent or cannot be converted, so a partial config only changes the
				// widgets it names.
				int valuei = propObject.optInt(key, spinner.getSelectedItemPosition()); // 没有的键保持当前值
				spinner.setSelection(valuei);

			}

			for (CheckBox checkBox : mArrayListCheckBox)
			{
				String key = checkBox.getTag().toString();
				boolean valueb = propObject.optBoolean(key, checkBox.isChecked());

				checkBox.setChecked(valueb);

			}

			for (EditText editText : mArrayListEditText)
			{
				String key = editText.getTag().toString();
				String values = propObject.optString(key, editText.getText().toString());

				editText.setText(values);

			}
		}

	}

	/**
	 * 生成配置文件
	 * 
	 * @param UIConfigFile
	 * @throws Exception
	 */

	private void generateUIConfigFile(File UIConfigFile) throws Exception
	{

		// The file itself need not exist; FileUtils.writeStringToFile creates it along with any
		// missing parent directories.
		if (UIConfigFile != null && !UIConfigFile.isDirectory())
		{

			// Keys come from the widget tags, so two widgets with the same name share one entry,
			// and the one written last wins: edit texts override spinners, which override
			// checkboxes.
			JSONObject optionJsonObject = new JSONObject();

			for (CheckBox checkBox : mArrayListCheckBox)
			{
				optionJsonObject.put(checkBox.getTag().toString(), checkBox.isChecked());
			}

			for (Spinner spinner : mArrayListSpinner)
			{
				// A spinner with no selection is stored as AdapterView.INVALID_POSITION, which is
				// -1.
				optionJsonObject.put(spinner.getTag().toString(), spinner.getSelectedItemPosition());
			}

			for (EditText editText : mArrayListEditText)
			{
				optionJsonObject.put(editText.getTag().toString(), editText.getText().toString());
			}

			FileUtils.writeStringToFile(UIConfigFile, optionJsonObject.toString(), "UTF-8");

		}

	}

	/**
	 * Reads an integer resource, used for the text size and dimension thresholds.
	 */
	private int getInteger(int Id)
	{
		return getContext().getResources().getInteger(Id);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.scriptui_imageview_setting:
		{
			final SettingDialog settingDialog = new SettingDialog(getContext());
			settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialogInterface)
				{

					// This dialog closes along with the settings dialog only when isDismiss()
					// reports true; otherwise it stays open after settings close.
					if (settingDialog.isDismiss())
						ScriptUIDialog.this.dismiss();

				}
			});
			settingDialog.show();
			break;
		}

		case R.id.scriptui_button_savesetting:
		{
			// 生成执行参数
			try
			{
				// A failed write is only logged, and the dialog is dismissed in either case.
				generateUIConfigFile(mAppContext.mScript.getCfgFile());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			dismiss();
			break;

		}

		default:

			break;
		}

	}

}
