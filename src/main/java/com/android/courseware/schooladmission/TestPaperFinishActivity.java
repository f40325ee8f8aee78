/*
 * Shows the finished test-paper scene: a background plus tree, board, three cloud images and a
 * close image, each sized and placed from a rectangle built with ScreenResolutionUtils. Tapping
 * the close image calls exitApp on the application instance. No broadcast action is registered
 * here, and onReceiver and releaseResources do nothing.
 */
package com.android.courseware.schooladmission;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.courseware.application.BaseActivity;
import com.android.courseware.application.XDDApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.ScreenResolutionUtils;
import com.cyrevel.math.utils.ViewAttributeUtils;
import com.cyrevel.pad.schooladmission.R;

/**
 * @category 试卷完成页面
 */
public class TestPaperFinishActivity extends BaseActivity
{

	/**
	 * These fields are bound from the layout ids by xUtils ViewUtils.inject and stay null until
	 * onCreate runs that injection.
	 */
	@ViewInject(R.id.testpaper_scene_bg)
	private ImageView bgSpirit;
	@ViewInject(R.id.testpaper_tree)
	private ImageView testpaperTree;
	@ViewInject(R.id.testpaper_board)
	private ImageView testpaperBoard;
	@ViewInject(R.id.testpaper_cloud_1)
	private ImageView testpaperCloud1;
	@ViewInject(R.id.testpaper_cloud_2)
	private ImageView testpaperCloud2;
	@ViewInject(R.id.testpaper_cloud_3)
	private ImageView testpaperCloud3;
	@ViewInject(R.id.testpaper_close)
	private ImageView testpaperClose;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String packageName = CommonUtils.getVersionName(this);
		XDDApplication.getInstance().setPackageName(packageName);
		// Runs before initView, which builds every rect through this same utility class.
		ScreenResolutionUtils.initMobileResolution(this);
		setContentView(R.layout.activity_testpaper_layout);

		// Injection must follow setContentView, since the ids are looked up in the inflated
		// layout. initView then needs the bound fields.
		ViewUtils.inject(this);
		initView();
	}

	private void initView()
	{
		RectF rect = null;
		// Every image follows the same pattern: a rect where one applies, a label string, a
		// drawable and the target view.
		ViewAttributeUtils.setBackGroundSpirit("背景", R.drawable.testpaper_finish_bg, bgSpirit);

		rect = ScreenResolutionUtils.getDesginRectF(-300, 142, 1717, 1424);
		ViewAttributeUtils.setImageSpirit(rect, "树", R.drawable.testpaper_finish_tree, testpaperTree);

		rect = ScreenResolutionUtils.getDesginRectF(1300, 480.8f, 839, 601);
		ViewAttributeUtils.setImageSpirit(rect, "木板", R.drawable.testpaper_finish_board, testpaperBoard);

		rect = ScreenResolutionUtils.getDesginRectF(1317, 60, 427, 280);
		ViewAttributeUtils.setImageSpirit(rect, "云1", R.drawable.testpaper_finish_cloud1, testpaperCloud1);

		rect = ScreenResolutionUtils.getDesginRectF(0, 60, 436, 253);
		ViewAttributeUtils.setImageSpirit(rect, "云2", R.drawable.testpaper_finish_cloud2, testpaperCloud2);

		rect = ScreenResolutionUtils.getDesginRectF(0, 120, 458, 501);
		ViewAttributeUtils.setImageSpiritSize(rect, "云3", R.drawable.testpaper_finish_cloud3, testpaperCloud3,
				1);

		rect = ScreenResolutionUtils.getDesginRectF(0, 120, 262, 152);
		ViewAttributeUtils.setImageSpiritSize(rect, "关闭", R.drawable.testpaper_finish_close, testpaperClose,
				9);
	}

	@OnClick(R.id.testpaper_close)
	public void closeSpiritClick(View v)
	{
		XDDApplication.getInstance().exitApp(this, true);
	}

	@Override
	public void onReceiver(Intent intent)
	{

	}

	@Override
	public void releaseResources()
	{

	}

}
