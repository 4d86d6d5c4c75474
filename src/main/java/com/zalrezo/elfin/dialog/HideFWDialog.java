/*
 * Shows a confirm-or-cancel dialog as a system alert window, so it can appear above other apps and
 * not only inside an activity. Callers register an optional listener for each button. onClick
 * forwards the tap to the matching listener, if one is set, and then dismisses the dialog
 * whichever button was pressed.
 */
package com.zalrezo.elfin.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.nanpjjjljkjojijmjpjiji.zuduia.R;

public class HideFWDialog extends BaseDialog implements View.OnClickListener
{
	private Button mButtonOK;
	private Button mButtonCancel;
	
	private OnHideOKClickListener mOnHideOKClickListener;
	private OnHideCancelClickListener mOnHideCancelClickListener;
	
	public HideFWDialog(Context context) {
		super(context, R.style.Theme_Dialog);
		// Setting the window type in the constructor, before the dialog is shown, lets it display
		// from a non-activity context. On Android this type needs the overlay permission.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_hidefw);
		
		setBlurEffect(0.1f);
		setDialogSize(0.8f, 0.3f);
		
		// This must follow setContentView, because findViewById only finds views in the inflated
		// layout.
		initView();

	}
	
	private void initView()
	{
		mButtonOK     = (Button) findViewById(R.id.hidefw_button_ok);
		mButtonCancel = (Button) findViewById(R.id.hidefw_button_cancel);
		
		mButtonOK.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.hidefw_button_ok:
			
			if (mOnHideOKClickListener != null) 
			{
				mOnHideOKClickListener.onClick(v);
			}
			break;
			
		case R.id.hidefw_button_cancel:
			
			if (mOnHideCancelClickListener != null) 
			{
				mOnHideCancelClickListener.onClick(v);
			}
			break;
		}
		
		// This runs after the switch, so any listener is called first and either button always
		// closes the dialog, even when no listener is registered.
		dismiss();
	}
	
	public void setOnHideOKClickListener(OnHideOKClickListener onHideOKClickListener) 
	{
		mOnHideOKClickListener = onHideOKClickListener;
	}
	
	public void setOnHideCancelClickListener(OnHideCancelClickListener onHideCancelClickListener)
	{
		mOnHideCancelClickListener = onHideCancelClickListener;
	}
	
	public interface OnHideOKClickListener 
	{
		void onClick(View hideOk);
	}
	
	public interface OnHideCancelClickListener
	{
		void onClick(View hideCancel);
	}

}
