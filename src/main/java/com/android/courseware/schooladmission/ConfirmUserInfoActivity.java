/*
 * Shows a confirmation window listing a student's name, sex, age and source school, taken from a
 * serialized UserDao passed in the launching Intent. onCreate loads two typefaces from the
 * application, inflates the layout, injects the annotated views, reads the extras and then lays
 * out and fills the views. The extras must be read before initView, because initView calls methods
 * on userDao. Pressing the confirm button broadcasts ConfirmUserInfoAction and closes the screen.
 */
package com.android.courseware.schooladmission;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.courseware.application.BaseActivity;
import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.pad.bean.UserDao;
import com.cloud.classroom.pad.ui.AlphaImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.ScreenResolutionUtils;
import com.cyrevel.math.utils.ViewAttributeUtils;
import com.cyrevel.pad.schooladmission.R;

public class ConfirmUserInfoActivity extends BaseActivity {
	/**
	 * Action string of the broadcast sent when the user confirms; receivers registered for this
	 * action are told the shown info was accepted.
	 */
	public static final String ConfirmUserInfoAction = "ConfirmUserInfoAction";

	// 内容面板
	@ViewInject(R.id.content_view)
	private FrameLayout mainContent;

	@ViewInject(R.id.confirm_window)
	private ImageView confirmWindow;

	@ViewInject(R.id.confirm_button)
	private AlphaImageView confirmButton;

	@ViewInject(R.id.tips_text)
	private TextView tipsText;

	@ViewInject(R.id.user_name_text)
	private TextView userNameText;

	@ViewInject(R.id.user_phone_text)
	private TextView userPhoneText;

	@ViewInject(R.id.user_school_text)
	private TextView userSchoolText;

	@ViewInject(R.id.user_djh_text)
	private TextView userDjhText;

	private UserDao userDao;

	private Typeface typeFace;

	private Typeface textTypeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeFace = XDDApplication.getInstance().getTypeFace();
		textTypeFace = XDDApplication.getInstance().getTextTypeFace();
		setContentView(R.layout.activity_confirm_userinfo_layout);
		// Binds the @ViewInject fields to views in the layout just set, so it must follow
		// setContentView and precede initView.
		ViewUtils.inject(this);
		getBundleExtras();
		initView();
	}

	/**
	 * userDao stays null when the Intent has no extras or lacks the "UserDao" key, so launchers
	 * must always supply that serializable extra.
	 */
	private void getBundleExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("UserDao")) {
					userDao = (UserDao) bundle.getSerializable("UserDao");
				}
			}
		}
	}

	/**
	 * Each rectangle is x, y, width, height in the 2048x1536 design space that the content panel
	 * fills; the four info rows share x 746 and width 757 and step 130 down from y 500.
	 */
	private void initView() {
		/*-------------------------------定义所有view的样式----------------------------------*/
		// 内容面板
		ViewAttributeUtils.setFrameLayoutSpirit(
				ScreenResolutionUtils.getDesginRectF(0, 0, 2048, 1536), "内容面板",
				mainContent);

		// 设置页面窗口
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(599, 234, 973, 1065),
				"窗体", R.drawable.confirm_userinfo_window, confirmWindow);

		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(920, 1104, 371, 126),
				"确认按钮", R.drawable.confirm_userinfo_button, confirmButton);

		// 学生信息确认提示语句
		ViewAttributeUtils.setTextSpirit(
				ScreenResolutionUtils.getDesginRectF(908, 321, 350, 65),
				"学生信息确认", tipsText, Color.WHITE, typeFace);

		ViewAttributeUtils.setTextSpirit(
				ScreenResolutionUtils.getDesginRectF(746, 500, 757, 55),
				"学生姓名: "
						+ CommonUtils.nullToString(userDao.getUserName(), "暂无"),
				userNameText, Color.WHITE, null);

		// Sex goes into the view bound to user_djh_text; any null value is shown as the "暂无"
		// placeholder by nullToString.
		ViewAttributeUtils.setTextSpirit(
				ScreenResolutionUtils.getDesginRectF(746, 630, 757, 55),
				"性   别: "
						+ CommonUtils.nullToString(userDao.getUserModule()
								.getUserSex(), "暂无"), userDjhText, Color.WHITE,
				null);

		ViewAttributeUtils.setTextSpirit(
				ScreenResolutionUtils.getDesginRectF(746, 760, 757, 55),
				"年   龄: "
						+ CommonUtils.nullToString(userDao.getUserModule()
								.getAge(), "暂无"), userSchoolText, Color.WHITE,
				null);

		ViewAttributeUtils.setTextSpirit(
				ScreenResolutionUtils.getDesginRectF(746, 890, 757, 55),
				"来源学校: "
						+ CommonUtils.nullToString(userDao.getUserModule()
								.getSchool(), "暂无"), userPhoneText,
				Color.WHITE, null);
	}

	@OnClick({R.id.confirm_button})
	public void finishClick(View v) {
		// Broadcasts before finish() so listeners learn of the confirmation even though this
		// screen closes at once.
		sendBroadcast(new Intent(ConfirmUserInfoAction));

		finish();
	}

	/**
	 * onReceiver and releaseResources are empty BaseActivity hooks; this screen handles no
	 * incoming intents and holds nothing to release.
	 */
	@Override
	public void onReceiver(Intent intent) {

	}

	@Override
	public void releaseResources() {

	}
}
