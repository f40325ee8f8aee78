/*
 * Shows a tip's text, taken from the txt extra, in a scrolling panel over a content background,
 * with a close image below. Tapping the close image or the background, or receiving
 * changeTopicAction, finishes the screen. On release the tip bean's view count and viewing time
 * are updated and broadcast as changeTopicSubmitTipAction, in the same way as the audio tip
 * screen.
 */
package com.android.courseware.schooladmission;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.courseware.application.BaseActivity;
import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.pad.bean.ChoiceTopicBean;
import com.cloud.classroom.pad.bean.TopicSubmitBean;
import com.cloud.classroom.pad.ui.AlphaImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;
import com.cyrevel.math.utils.ScreenResolutionUtils;
import com.cyrevel.math.utils.ViewAttributeUtils;
import com.cyrevel.pad.schooladmission.R;

/**
 * @category 小贴士内容
 */
public class TopicTipActivity extends BaseActivity
{

	@ViewInject(R.id.main_content)
	private FrameLayout mainContent;
	@ViewInject(R.id.main_content_bg)
	private ImageView mainContentBg;
	@ViewInject(R.id.topic_tips)
	private TextView topicTipsSpiritText;
	@ViewInject(R.id.topic_tips_srollview)
	private ScrollView textScroll;
	@ViewInject(R.id.button_spirit)
	private AlphaImageView buttonSpirit;

	private Typeface textTypeFace;
	private ChoiceTopicBean choiceTopicBean;
	private long startTime = 0;
	private TopicSubmitBean.TopicTipSubmitBean topicTipSubmitBean;
	private String[] broadcastReceiverAction = {"changeTopicAction"};
	private String txt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String packageName = CommonUtils.getVersionName(this);
		XDDApplication.getInstance().setPackageName(packageName);
		ScreenResolutionUtils.initMobileResolution(this);
		setContentView(R.layout.activity_topic_tip);
		registBaseReceiver(broadcastReceiverAction, false, false);

		// Must precede initView, which places txt. The typeface is fetched before initView for the
		// same reason.
		getBundleExtras();

		textTypeFace = XDDApplication.getInstance().getTextTypeFace();
		ViewUtils.inject(this);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void getBundleExtras()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			// Without a ChoiceTopicBean extra, txt stays empty, startTime stays 0 and both beans
			// stay null.
			if (bundle != null && bundle.containsKey("ChoiceTopicBean"))
			{
				choiceTopicBean = (ChoiceTopicBean) bundle.getSerializable("ChoiceTopicBean");
				topicTipSubmitBean = (TopicSubmitBean.TopicTipSubmitBean) bundle.getSerializable("TopicTipSubmitBean");
				txt = bundle.getString("txt");
				startTime = System.currentTimeMillis();
			}
		}
	}

	private void initView()
	{
		// The panel takes the full 2048 by 1536 rect, and the other views are placed within it.
		ViewAttributeUtils.setFrameLayoutSpirit(ScreenResolutionUtils.getDesginRectF(0, 0, 2048, 1536), "内容面板", mainContent);

		ViewAttributeUtils.setImageSpirit(ScreenResolutionUtils.getDesginRectF(685.5f, 334, 677, 868), "内容",
				R.drawable.topic_tips_content_bg, mainContentBg);

		ViewAttributeUtils.setImageSpirit(ScreenResolutionUtils.getDesginRectF(891.5f, 1072, 295, 98), "关闭",
				R.drawable.topic_tips_close, buttonSpirit);
		// The scroll area starts 120 below the background's top of 334 and ends at 1068 (454 +
		// 614), just above the close image at 1072.
		ViewAttributeUtils.setChildFrameLayoutSpirit(ScreenResolutionUtils.getDesginRectF(735.5f, 454, 584, 614), textScroll);

		ViewAttributeUtils.setTopicTipsTextSpirit(ScreenResolutionUtils.getDesginRectF(0, 0, 584, 600), txt,
				topicTipsSpiritText, -1, textTypeFace);
	}

	@OnClick(R.id.button_spirit)
	public void closeTopicTipsClick(View v)
	{
		this.finish();
	}

	/**
	 * A tap anywhere on the background closes the tip, the same as the close image.
	 */
	@OnClick(R.id.rootview)
	public void onRootViewClick(View v)
	{
		this.finish();
	}

	@Override
	public void onReceiver(Intent intent)
	{
		if (intent != null && CommonUtils.nullToString(intent.getAction()).equals("changeTopicAction"))
		{
			this.finish();
		}
	}

	@Override
	public void releaseResources()
	{
		// Adds one view, plus the time since getBundleExtras, to the bean and broadcasts it. For
		// example, 1 view and 5000 ms, released 3000 ms after opening, become 2 and 8000 ms.
		int littleTipCount = topicTipSubmitBean.getLittleCount();
		littleTipCount += 1;
		topicTipSubmitBean.setLittleCount(littleTipCount);
		long duration = topicTipSubmitBean.getLittleDuration();
		duration += System.currentTimeMillis() - startTime;
		topicTipSubmitBean.setLittleDuration(duration);
		LogUtil.v("msg", "littleTipCount:" + littleTipCount);

		Intent it = new Intent("changeTopicSubmitTipAction");
		Bundle bundle = new Bundle();
		bundle.putSerializable("TopicTipSubmitBean", topicTipSubmitBean);
		it.putExtras(bundle);
		sendBroadcast(it);
	}
}
