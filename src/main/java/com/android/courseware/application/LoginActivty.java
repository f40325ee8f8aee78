/*
 * The login screen. onCreate records the version name on the application object, starts a
 * statistics service, injects the annotated views, and lays out the background and decoration
 * images from design coordinates. It then reads the caller's class name, adds a LoginFragment,
 * clears the download folder on a background thread, and starts an automatic update check. The
 * fragment calls login(), which shows a progress dialog and passes the entered values and the test
 * paper's id and title to a lazily created UserLogin. On success the returned UserDao goes to
 * MainActivity; on failure the message is shown as a toast.
 */
package com.android.courseware.application;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.courseware.schooladmission.MainActivity;
import com.baidu.mobstat.BaiduStatistics;
import com.cloud.classroom.pad.bean.TestPaperBean;
import com.cloud.classroom.pad.bean.UserDao;
import com.cloud.classroom.pad.entry.UserLogin;
import com.cloud.classroom.pad.fragments.LoginFragment;
import com.cloud.classroom.pad.ui.CommonDialog;
import com.cloud.classroom.upgrade.CheckAppUpdate;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;
import com.cyrevel.math.utils.SDFileManager;
import com.cyrevel.math.utils.ScreenResolutionUtils;
import com.cyrevel.math.utils.ViewAttributeUtils;
import com.cyrevel.pad.schooladmission.R;

public class LoginActivty extends BaseActivity implements UserLogin.UserLoginListener,
		LoginFragment.OnLoginFrgamentItemListener {

	@ViewInject(R.id.login_scene_bg)
	private ImageView bgSpirit;

	@ViewInject(R.id.login_content)
	private FrameLayout loginContent;

	@ViewInject(R.id.login_cloud)
	private ImageView loginCloud;
	private ValueAnimator cloudSpiritAnimator;

	@ViewInject(R.id.decoration_left_bottom)
	private ImageView decorationLeftBottomSpirit;

	@ViewInject(R.id.decoration_right_top)
	private ImageView decorationRightTopSpirit;

	@ViewInject(R.id.login_content_bg)
	private ImageView loginContentBg;

	@ViewInject(R.id.fragment_content)
	private FrameLayout fragmentContent;

	@ViewInject(R.id.login_caihong)
	private ImageView loginCaihong;
	@ViewInject(R.id.app_version)
	private TextView versionStr;

	/**
	 * Stays empty unless the FromClass extra, as set by UserAccountManage.startLoginActivity, is
	 * present.
	 */
	private String fromClass = "";

	/**
	 * Created on the first login() and reused on retries; releaseResources cancels it and clears
	 * the field.
	 */
	private UserLogin mUserLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String packageName = CommonUtils.getVersionName(this);
		//设置包名
		XDDApplication.getInstance().setPackageName(packageName);
		setContentView(R.layout.login_layout);
		BaiduStatistics.startStatisticsService(this);// 启动百度统计
		// Injection must come before initView, which writes to versionStr and the other injected
		// views; without it those fields are null.
		ViewUtils.inject(this);
		initView();
		getBundleExtras();
		initLoginFragment();
		deleteFile();
		new CheckAppUpdate(this).startUpdate(CheckAppUpdate.UPDATE_AUTO);
	}

	public void initView() {
		String packageVersion = "版本号:"+CommonUtils.getPackageVersion(this);
		versionStr.setText(packageVersion);

		/** 背景 */
		ViewAttributeUtils.setBackGroundSpirit("背景", R.drawable.login_bg,
				bgSpirit);
		// All layout numbers here are design-space values passed to
		// ScreenResolutionUtils.getDesginRectF; this panel uses the full 0,0 to 2048,1536
		// rectangle.
		ViewAttributeUtils.setFrameLayoutSpirit(
				ScreenResolutionUtils.getDesginRectF(0, 0, 2048,
						1536), "内容面板", loginContent);
		ViewAttributeUtils.setImageSpirit(ScreenResolutionUtils
				.getDesginRectF(235, 100, 1499, 1371), "内容面板背景",
				R.drawable.login_fragment, loginContentBg);

		// The sums come to 679 by 912.
		ViewAttributeUtils.setFrameLayoutSpirit(
				ScreenResolutionUtils.getDesginRectF(0, 0, 325 + 354, 405 + 507), // 登录框的宽高
				"内容面板", fragmentContent);

		ViewAttributeUtils.setImageSpiritSize(
				ScreenResolutionUtils.getDesginRectF(0, 0, 363, 287), "左下饰品",
				R.drawable.decoration_left_bottom, decorationLeftBottomSpirit,
				2);
		ViewAttributeUtils.setImageSpiritSize(
				ScreenResolutionUtils.getDesginRectF(0, 0, 286, 338), "右上饰品",
				R.drawable.decoration_right_top, decorationRightTopSpirit,
				1);
		ViewAttributeUtils.setImageSpiritSize(ScreenResolutionUtils
				.getDesginRectF(0, 0, 749, 529), "登录页--彩虹",
				R.drawable.login_caihong, loginCaihong,
				8);
	}

	public void initLoginFragment() {
		// 加载登录界面
		LoginFragment loginFragment = LoginFragment.newInstance();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.fragment_content, loginFragment);
		// The add still goes through if the activity state has already been saved, at the cost of
		// the fragment not being restored with that state.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * With no intent or no extras, fromClass keeps its empty default.
	 */
	private void getBundleExtras() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey(UserAccountManage.FromClass)) {
				fromClass = bundle.getString(UserAccountManage.FromClass);
				LogUtil.v("Login from Class:" + fromClass);
			}
		}
	}

	@Override
	public void exitApp() {
		// The dialog is dismissed on both buttons; the application exits only when the user
		// confirms.
		showCommitDialog(this, "提示", "是否退出应用?", "确定", "取消",
				new CommonDialog.OnCommonDialog() {

					@Override
					public void OnClick(boolean isOk, CommonDialog dialog) {
						dialog.dismiss();
						if (isOk) {
							XDDApplication.getInstance().exitApp(
									LoginActivty.this, true);
						}
					}
				});
	}

	@Override
	public void onReceiver(Intent intent) {

	}

	/**
	 * The authenticated UserDao is handed to MainActivity under the key "UserDao", and the login
	 * screen finishes so Back does not return to it.
	 */
	private void checkUserAuthScuess(UserDao userDao) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("UserDao", userDao);
		openActivity(MainActivity.class, bundle);
		finish();
	}

	@Override
	public void releaseResources() {
		dismissProgressDialog();
		// Each reference is nulled after it is cancelled, so a second release call skips it.
		if (cloudSpiritAnimator != null) {
			cloudSpiritAnimator.cancel();
			cloudSpiritAnimator = null;
		}

		if (mUserLogin != null) {
			// Clearing the field makes the next login() build a new UserLogin instead of reusing
			// the cancelled one.
			mUserLogin.cancelEntry();
			mUserLogin = null;
		}
	}

	@Override
	public void onScuess(String code, String message, UserDao userDao) {
		// The dialog opened by login() is closed on both the success and the failure path.
		dismissProgressDialog();
		checkUserAuthScuess(userDao);
	}

	@Override
	public void onfault(String code, String message) {
		dismissProgressDialog();
		CommonUtils.showShortToast(this, message);
	}

	@Override
	public void login(String djh, String jtzh,TestPaperBean testPaper) {
		// testPaper must be non-null, because its id and title are read without a check.
		showProgressDialog(this, "正在验证用户信息,请稍后...");
		if (mUserLogin == null) {
			mUserLogin = new UserLogin(this, this);
		}
		mUserLogin.checkUserAuth(djh, jtzh,testPaper.getId(),testPaper.getTitle(),true);
	}
	
	/**
	 * Runs off the main thread so the file work does not delay onCreate; the folders are created
	 * before the download path is deleted.
	 */
	private void deleteFile() {
		new Thread(new Runnable() {
			public void run() {
				SDFileManager sdFileManager = getSDFileManager();
				// 创建SD卡文件夹
				sdFileManager.createFolder();
				// 删除下载文件夹
				CommonUtils.deleteFile(sdFileManager.getDownLoadPath());
			}
		}).start();
	}
}
