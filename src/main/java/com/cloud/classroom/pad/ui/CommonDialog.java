/*
 * Alert dialog with a custom layout whose title, message and button labels are held in fields and
 * copied into the views in onCreate. onCreate runs only once per dialog, so the setters have to be
 * called before the first show. An empty cancel label selects the one-button layout, and any other
 * label selects the two-button layout. Either button dismisses the dialog and then reports to the
 * listener, with true for OK and false for cancel.
 */
package com.cloud.classroom.pad.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevel.pad.schooladmission.R;

public class CommonDialog extends AlertDialog {
	
	private OnCommonDialog listener;
	private TextView title=null;
	/**
	 * Public, but null until onCreate has run.
	 */
	public TextView message=null;
	private Button Ok=null;
	private Button Cancle=null;
	private String Msg_title="提示";
	private String Msg_message="";
	private String ok_text = "";
	/**
	 * Left empty, no cancel button is shown and only the single OK button appears.
	 */
	private String Cancle_text = "";
	private LinearLayout container1=null;
	private LinearLayout container2=null;
	private Context context=null;
	
	public CommonDialog(Context context) {
		super(context);
		this.context=context;
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
 
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_common);

		message=(TextView)findViewById(R.id.message);
		title=(TextView)findViewById(R.id.title);

		// An empty BitmapDrawable replaces the default window background so only the layout's own
		// background is visible.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		container1=(LinearLayout)findViewById(R.id.container1);
		container2=(LinearLayout)findViewById(R.id.container2);

		message.setText(Msg_message);
		title.setText(Msg_title);
		// container2 holds the lone OK button and container1 the OK and cancel pair; each has its
		// own OK button id, so Ok is looked up in whichever container is made visible.
		if(Cancle_text.equals(""))
		{
			container2.setVisibility(View.VISIBLE);
			container1.setVisibility(View.GONE);
			Ok=(Button)findViewById(R.id.alert_view_ok2);
			// 当点击OK按钮的时候，对话框消失并且调用接口的onClick方法
		}
		else
		{
			container2.setVisibility(View.GONE);
			container1.setVisibility(View.VISIBLE);
			Ok=(Button)findViewById(R.id.alert_view_ok1);
			Cancle=(Button)findViewById(R.id.alert_view_cancel);
			Cancle.setText(Cancle_text);
			Cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if(listener!=null)
					listener.OnClick(false,CommonDialog.this);
				}
			});
	
		}
		Ok.setText(ok_text);
		// Dismiss runs before the listener call, so the listener sees a dialog that is already
		// closed.
		Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener!=null)
					listener.OnClick(true,CommonDialog.this);
			}
		});
		setDialogAttributes();
	}
	
	public void setCancleText(String cancle_text) {
		this.Cancle_text=cancle_text;
	}
	
	public void setDialogAttributes(){
		Window dialogWindow = getWindow();		
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics(); 
        // Width is 35% of the screen width in pixels, truncated; a 1280 px wide screen gives 448
        // px. The window keeps its existing height.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels *  0.35); 
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
	}
	
	public void setMsg(String message) {
		this.Msg_message=message;
	}
	
	public void setOkButtonText(String text) {
		this.ok_text=text;	
	}
	
	/**
	 * Only stores the text; once onCreate has run, later calls no longer change the shown title.
	 */
	public void setTitle(String text) {
		this.Msg_title=text;
	}
	
	public void show() {
		super.show();
	}
	

	public void setListener(OnCommonDialog listener)
	{
		this.listener=listener;
	}
	
	 public interface OnCommonDialog
	 {
		 abstract public void OnClick(boolean which, CommonDialog dialog);
	 }



}
