/*
 * Plays back a recorded audio or video file by hosting a PlayVideoRecordFragment that receives the
 * path, title and a seek flag read from the launching intent. When the intent also carries a topic
 * bean and a tip-submit bean, the screen counts as a viewed tip. In that case the seek bar is
 * enabled and a start time is taken. On release the tip's view count and accumulated time are
 * updated and broadcast as changeTopicSubmitTipAction. A changeTopicAction broadcast closes the
 * screen.
 */
package com.android.courseware.schooladmission;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.android.courseware.application.BaseActivity;
import com.cloud.classroom.pad.bean.ChoiceTopicBean;
import com.cloud.classroom.pad.bean.TopicSubmitBean;
import com.cloud.classroom.pad.fragments.PlayVideoRecordFragment;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;
import com.cyrevel.pad.schooladmission.R;

/**
 * 
 * @category 查看回放音视频
 */
public class PlayVideoActivity extends BaseActivity
{

	/**
	 * These are the extra keys callers use. The path and title are read only when VideoPath is
	 * present.
	 */
	public static final String VideoPath = "VideoPath";
	public static final String Title = "Title";// 播放文件名称
	public static final String CurrentPlayNumber = "CurrentPlayNumber";
	public static final String CurrentPlayTotalNumber = "CurrentPlayTotalNumber";

	private String currentPath = "";
	private String title = "";
	private ChoiceTopicBean choiceTopicBean;
	private TopicSubmitBean.TopicTipSubmitBean topicTipSubmitBean;

	private String[] broadcastReceiverAction = {"changeTopicAction"};
	private PlayVideoRecordFragment mPlayVideoRecordFragment;
	private long startTime = 0;
	private boolean canUseSeekBar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.play_video);
		registBaseReceiver(broadcastReceiverAction, false, false);

		// Must run before the fragment is created, since newInstance takes the path, title and
		// seek flag that this call fills in.
		getBundleExtras();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mPlayVideoRecordFragment = PlayVideoRecordFragment.newInstance(currentPath, title, canUseSeekBar);
		ft.add(R.id.play_video, mPlayVideoRecordFragment);
		// commitAllowingStateLoss lets the add go through even if the activity state was already
		// saved, instead of throwing.
		ft.commitAllowingStateLoss();

	}

	private void getBundleExtras()
	{

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(VideoPath))
		{
			currentPath = bundle.getString(VideoPath);
			title = bundle.getString(Title);
			if (TextUtils.isEmpty(title))
			{
				// With no title, a name is derived from the path, so a missing Title extra still
				// yields a label.
				title = CommonUtils.getUrlContrainFileName(currentPath);
			}
		}

		// Both beans must be present for tip tracking. startTime is set only here, so without them
		// it stays 0.
		if (bundle != null && bundle.containsKey("ChoiceTopicBean") && bundle.containsKey("TopicTipSubmitBean"))
		{
			choiceTopicBean = (ChoiceTopicBean) bundle.getSerializable("ChoiceTopicBean");
			topicTipSubmitBean = (TopicSubmitBean.TopicTipSubmitBean) bundle.getSerializable("TopicTipSubmitBean");
			if (topicTipSubmitBean != null)
				canUseSeekBar = true;
			startTime = System.currentTimeMillis();
		}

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

		// Skipped unless both beans arrived, so plain playback never broadcasts. For example,
		// count 2 and 30000 ms, released 12000 ms after opening, become count 3 and 42000 ms.
		if (topicTipSubmitBean != null && choiceTopicBean != null)
		{
			int vlittleTipCount = topicTipSubmitBean.getLittleCount();
			vlittleTipCount += 1;
			topicTipSubmitBean.setLittleCount(vlittleTipCount);
			long duration = topicTipSubmitBean.getLittleDuration();
			duration += System.currentTimeMillis() - startTime;
			topicTipSubmitBean.setLittleDuration(duration);
			LogUtil.v("msg", "littleTipCount:" + vlittleTipCount);

			Intent it = new Intent("changeTopicSubmitTipAction");
			Bundle bundle = new Bundle();
			bundle.putSerializable("TopicTipSubmitBean", topicTipSubmitBean);
			it.putExtras(bundle);
			sendBroadcast(it);
		}
	}

}
