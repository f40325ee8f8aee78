/*
 * Builds a confirm dialog from a custom layout and reports which button closed it to an
 * OnUpgradeAppDialog listener. Setters store the title, message and button labels, and onCreate
 * reads them on first show, so later changes do not reach the views. An empty cancel label selects
 * a one-button layout, and any other label selects a two-button layout with cancel.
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

public class UpgradeAppDialog extends AlertDialog {
    public interface OnUpgradeAppDialog {
        public void OnClick(boolean isOk);
    }

    private Context context;
    private TextView titleTv = null;
    private TextView messageTv = null;

    private Button Ok = null;
    private Button Cancle = null;

    /**
     * Only stored here. setTitle below overrides the framework's method without calling it, so
     * this value reaches the view only in onCreate.
     */
    private String title = "提示";
    private String message = "";

    private String okText = "";
    /**
     * An empty value means one-button mode. It must stay non-null because onCreate calls equals on
     * it.
     */
    private String cancleText = "";
    private OnUpgradeAppDialog listener;

    private LinearLayout container1 = null;
    private LinearLayout container2 = null;

    public UpgradeAppDialog(Context context) {
        super(context);
        this.context = context;
    }

    public UpgradeAppDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgradeapp_common);

        messageTv = (TextView) findViewById(R.id.message);
        titleTv = (TextView) findViewById(R.id.title);

        // An empty BitmapDrawable draws nothing, so the dialog's default window background does
        // not show behind the custom layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        container1 = (LinearLayout) findViewById(R.id.container1);
        container2 = (LinearLayout) findViewById(R.id.container2);

        messageTv.setText(message);

        titleTv.setText(title);

        // container2 holds the single OK button and container1 the OK and cancel pair. The visible
        // container's OK button is assigned to Ok so that the shared handler below binds to
        // whichever button is shown.
        if (cancleText.equals("")) {
            container2.setVisibility(View.VISIBLE);
            container1.setVisibility(View.GONE);
            Ok = (Button) findViewById(R.id.alert_view_ok2);
        } else {
            container2.setVisibility(View.GONE);
            container1.setVisibility(View.VISIBLE);
            Ok = (Button) findViewById(R.id.alert_view_ok1);
            Cancle = (Button) findViewById(R.id.alert_view_cancel);
            Cancle.setText(cancleText);
            Cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, so the listener always finds it
                    // already dismissed; cancel reports false and OK reports true.
                    UpgradeAppDialog.this.dismiss();
                    if (listener != null) {
                        listener.OnClick(false);
                    }
                }
            });
        }

        Ok.setText(okText);
        Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeAppDialog.this.dismiss();
                if (listener != null) {
                    listener.OnClick(true);
                }
            }
        });
        // Runs after setContentView, once the window holds the content, so the width and centring
        // replace the window's defaults.
        setDialogAttributes();
    }

    public void setCancletext(String cancletext) {
        this.cancleText = cancletext;
    }

    /**
     * Width comes from the context's display metrics, so a 1600 px wide screen gives lp.width 800.
     * The height keeps whatever the window already had.
     */
    public void setDialogAttributes() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.5);  // 宽度设置为屏幕的一半
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    public void setMsg(String msg) {
        this.message = msg;

    }

    public void setOkButtonText(String oktext) {
        this.okText = oktext;

    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void show() {
        super.show();
    }

    public void setListener(OnUpgradeAppDialog listener) {
        this.listener = listener;
    }
}
