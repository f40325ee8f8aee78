/*
 * Plain dialog showing a progress layout with one message line. setMessage only stores the
 * message, and onCreate copies it into the text view, so it has to be set before the first show.
 * onCreate then sizes the window through setDialogAttributes.
 */
package com.cloud.classroom.pad.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.pad.schooladmission.R;

public class ProgressCommonDialog extends Dialog{
private String message=null;
private TextView messageTv=null;
private Context context=null;

public ProgressCommonDialog(Context context, boolean cancelable,
		DialogInterface.OnCancelListener cancelListener) {
	super(context, cancelable, cancelListener);
	this.context=context;
}
public ProgressCommonDialog(Context context, int theme) {
	super(context, theme);
	this.context=context;
}
public ProgressCommonDialog(Context context) {
	super(context);
	this.context=context;
}

public void setDialogAttributes(){
	Window dialogWindow = getWindow();		
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    DisplayMetrics d = new DisplayMetrics(); 
    // 35% of the display width in pixels, truncated; a 1024 px wide screen gives 358 px. The
    // window is then centred.
    lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels *  0.35);
    dialogWindow.setAttributes(lp);
    dialogWindow.setGravity(Gravity.CENTER);
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dialog_progress_common);
	// An empty BitmapDrawable replaces the default window background so only the layout's own
	// background shows.
	getWindow().setBackgroundDrawable(new BitmapDrawable());
	messageTv=(TextView) findViewById(R.id.progress_dialog_msg);
	// An unset message is still null here, so it goes through CommonUtils.nullToString before
	// reaching setText.
	messageTv.setText(CommonUtils.nullToString(message));
	setDialogAttributes();
}

public void setMessage(String message) {
	this.message=message;
}

public void show() {
	super.show();
}
}
