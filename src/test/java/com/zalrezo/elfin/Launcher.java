package com.zalrezo.elfin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nanpjjjljkjojijmjpjiji.zuduia.R;
import com.viewpagerindicator.TabPageIndicator;
import com.zalrezo.elfin.activity.MainActivity;
import com.zalrezo.elfin.services.PhoneStateService;
import com.zalrezo.mobileanjian.ipc.LocalServerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): Robolectric, the host here, creates the
 * Application (AppContext.onCreate); this does the rest of Android's part (the services AppContext
 * started, MainActivity by the launcher intent) and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		// An agent without MIUI keeps the non-MIUI start path, as in MainActivityTest.
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// Robolectric does not run started services, so both are created and started here with the
		// same extra AppContext sends.
		Robolectric.buildService(LocalServerService.class, new Intent().putExtra("lserver_act", 1)).create().startCommand(0, 1);
		Robolectric.buildService(PhoneStateService.class).create().startCommand(0, 1);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ScrollView options = activity.findViewById(R.id.scrollview_ui);
		// The options are built asynchronously. This waits up to 200 × 50 ms, 10 s in all, for the
		// ScrollView's first child to become a ViewGroup.
		for (int i = 0; i < 200 && !(options.getChildAt(0) instanceof ViewGroup); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("== " + ((TextView) activity.findViewById(R.id.tv_title)).getText() + " ==");
		View unsupported = activity.findViewById(R.id.tv_resolution_unsupport);
		if (unsupported.getVisibility() == View.VISIBLE) {
			System.out.println(((TextView) unsupported).getText());
		}
		TabPageIndicator tabs = activity.findViewById(R.id.indicator);
		print((ViewGroup) tabs.getChildAt(0), "tab: ", "");
		System.out.println("options:");
		print(options, "", "  ");
		System.out.println("[" + ((TextView) activity.findViewById(R.id.btn_option_start)).getText() + "]");
	}

	/**
	 * Prints each child by kind, recursing into plain groups with two more spaces of indent.
	 */
	private static void print(ViewGroup group, String prefix, String indent) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			// Order matters here. Spinner is a ViewGroup, and CheckBox and EditText are TextViews,
			// so each is checked before the wider type.
			if (view instanceof Spinner) {
				Spinner spinner = (Spinner) view;
				StringBuilder items = new StringBuilder();
				for (int j = 0; j < spinner.getCount(); j++) {
					// The selected item is bracketed: items a, b, c with b chosen print " a [b]
					// c".
					items.append(j == spinner.getSelectedItemPosition() ? " [" : " ").append(spinner.getItemAtPosition(j)).append(j == spinner.getSelectedItemPosition() ? "]" : "");
				}
				System.out.println(indent + prefix + "Spinner " + view.getTag() + ":" + items);
			} else if (view instanceof CheckBox) {
				System.out.println(indent + prefix + "CheckBox " + view.getTag() + ": " + (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) view).getText());
			} else if (view instanceof EditText) {
				EditText edit = (EditText) view;
				System.out.println(indent + prefix + "EditText " + view.getTag() + ": \"" + edit.getText() + "\" (hint " + edit.getHint() + ")");
			} else if (view instanceof TextView) {
				// Untagged text prints without a label.
				System.out.println(indent + prefix + (view.getTag() == null ? "" : "TextView " + view.getTag() + ": ") + ((TextView) view).getText());
			} else if (view instanceof ViewGroup) {
				System.out.println(indent + prefix + view.getClass().getSimpleName());
				print((ViewGroup) view, prefix, indent + "  ");
			}
		}
	}
}
