/*
 * Plays a tip's audio clip from the url extra with a PlaySound player, a play/pause button and a
 * seek bar on a 0 to 1000 scale. PlaySound callbacks set isPlaying and post messages to
 * mUpdateHandler. Message what 0 redraws progress every 500 ms while the player is Playing, and
 * what 1 stops that loop and redraws once. Dragging the bar suspends redraws and seeks the player.
 * A tap on the background or close image, or a changeTopicAction broadcast, finishes the screen.
 * On release the player is stopped and the tip bean's view count and time are broadcast as
 * changeTopicSubmitTipAction.
 */
package com.android.courseware.schooladmission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.android.courseware.application.BaseActivity;
import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.audiorecord.PlaySound;
import com.cloud.classroom.pad.bean.ChoiceTopicBean;
import com.cloud.classroom.pad.bean.TopicSubmitBean;
import com.cloud.classroom.pad.ui.AlphaImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;
import com.cyrevel.math.utils.ScreenResolutionUtils;
import com.cyrevel.pad.schooladmission.R;

/**
 * @category 小贴士--音频
 */
public class TopicAudioTipActivity extends BaseActivity implements PlaySound.OnPlaySoundListener, View.OnClickListener,
		Handler.Callback
{

	private ChoiceTopicBean choiceTopicBean;
	private long startTime = 0;
	private TopicSubmitBean.TopicTipSubmitBean topicTipSubmitBean;
	private String[] broadcastReceiverAction = {"changeTopicAction"};
	private PlaySound playSound;
	/**
	 * Built with this activity as its callback, so every message goes to handleMessage on the
	 * looper of the thread that constructed the activity.
	 */
	private Handler mUpdateHandler = new Handler(this);
	private boolean isPlaying = false;
	/**
	 * True while the user holds the seek bar thumb. updateUI skips redrawing then, so it does not
	 * move the thumb under the finger.
	 */
	private boolean mDragging = false;
	private String url = "";

	@ViewInject(R.id.play_bt)
	public ImageView audioPlayBt;
	/**
	 * Both closeBoard and buttonSpirit bind the same button_spirit view. The click listener is set
	 * through closeBoard.
	 */
	@ViewInject(R.id.button_spirit)
	public ImageView closeBoard;
	@ViewInject(R.id.rootview)
	public LinearLayout rootview;
	@ViewInject(R.id.audio_seekbar)
	public SeekBar audioSeenBar;

	@ViewInject(R.id.button_spirit)
	private AlphaImageView buttonSpirit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String packageName = CommonUtils.getVersionName(this);
		XDDApplication.getInstance().setPackageName(packageName);
		ScreenResolutionUtils.initMobileResolution(this);
		setContentView(R.layout.activity_topic_tip_audio);
		registBaseReceiver(broadcastReceiverAction, false, false);

		// Reads url and the beans before the views are bound. The player itself is created later,
		// in initViewListener.
		getBundleExtras();

		ViewUtils.inject(this);
		initViewListener();
	}

	private void initViewListener()
	{
		rootview.setOnClickListener(this);
		closeBoard.setOnClickListener(this);
		audioPlayBt.setOnClickListener(this);
		playSound = new PlaySound(this);
		playSound.setOnPlaySoundListener(this);
		audioSeenBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Restarts the refresh loop that onStartTrackingTouch removed.
				mDragging = false;
				mUpdateHandler.sendEmptyMessage(0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				mUpdateHandler.removeMessages(0);
				mDragging = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (fromUser)
				{
					if (playSound != null)
					{
						long duration = playSound.getDuration();
						// Maps the 0 to 1000 bar back to milliseconds in long arithmetic. For
						// example, progress 250 on an 8000 ms clip seeks to 2000.
						long newposition = (progress * duration) / 1000L;
						playSound.seekTo((int) newposition);
					}
					updateUI();
				}
			}
		});
	}

	protected void playSound()
	{
		// Clears pending ticks first so a stale refresh cannot run across the state change. The
		// next PlaySound callback restarts or stops the loop.
		mUpdateHandler.removeCallbacksAndMessages(null);
		// Playing pauses and Paused resumes. Stopped starts the url again from position 0, and any
		// other state is ignored.
		if (playSound != null && playSound.getState() == PlaySound.PlayMediaRecordState.Playing)
		{
			LogUtil.v("msg", "playAdapterAudio:暂停");
			playSound.pause();
		}
		else if (playSound != null && playSound.getState() == PlaySound.PlayMediaRecordState.Paused)
		{
			LogUtil.v("msg", "playAdapterAudio:播放");
			playSound.play();
		}
		else if (playSound != null && playSound.getState() == PlaySound.PlayMediaRecordState.Stopped)
		{
			LogUtil.v("msg", "playAdapterAudio:播放");
			playSound.initPlay(url, 0);
		}
	}

	@SuppressWarnings("deprecation")
	private void getBundleExtras()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("ChoiceTopicBean"))
			{
				choiceTopicBean = (ChoiceTopicBean) bundle.getSerializable("ChoiceTopicBean");
				topicTipSubmitBean = (TopicSubmitBean.TopicTipSubmitBean) bundle.getSerializable("TopicTipSubmitBean");
				startTime = System.currentTimeMillis();
				url = bundle.getString("url");
			}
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
		if (playSound != null)
		{
			playSound.stop();
			// Nulling the player makes updateUI and the refresh loop skip it afterwards, and
			// removing messages drops pending ticks.
			playSound = null;
		}
		mUpdateHandler.removeCallbacksAndMessages(null);
		// Adds one view, plus the time since getBundleExtras, to the tip bean. For example, count
		// 2 and 30000 ms, released 12000 ms after opening, become 3 and 42000 ms.
		int alittleTipCount = topicTipSubmitBean.getLittleCount();
		alittleTipCount += 1;
		topicTipSubmitBean.setLittleCount(alittleTipCount);
		long duration = topicTipSubmitBean.getLittleDuration();
		duration += System.currentTimeMillis() - startTime;
		topicTipSubmitBean.setLittleDuration(duration);
		LogUtil.v("msg", "littleTipCount:" + alittleTipCount);

		Intent it = new Intent("changeTopicSubmitTipAction");
		Bundle bundle = new Bundle();
		bundle.putSerializable("TopicTipSubmitBean", topicTipSubmitBean);
		it.putExtras(bundle);
		sendBroadcast(it);
	}

	@Override
	public void onCompletion(String audioPath)
	{
		isPlaying = false;
		updateUI();
	}

	@Override
	public void onStartPrepared(String audioPath)
	{
		isPlaying = true;
	}

	@Override
	public void onPrepared(String audioPath, long duration, long currentduration)
	{
		isPlaying = true;
		// Starts the refresh loop once the clip is ready.
		mUpdateHandler.sendEmptyMessage(0);
	}

	@Override
	public void onSeekComplete(String audioPath)
	{
		isPlaying = true;
	}

	@Override
	public void onError(String audioPath, String msg)
	{
		isPlaying = false;
		updateUI();
	}

	@Override
	public void onMediaPause(String audioPath)
	{
		isPlaying = false;
		// Posts what 1 so the loop stops and the button redraws with the play icon.
		mUpdateHandler.sendEmptyMessage(1);
	}

	@Override
	public void onMediaPlay(String audioPath)
	{
		isPlaying = true;
		mUpdateHandler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_spirit:
			this.finish();
			break;
		case R.id.rootview:
			this.finish();
			break;
		case R.id.play_bt:

			playSound();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0:
			// 播放中时每500毫秒刷新一次进度
			if (playSound != null && playSound.getState() == PlaySound.PlayMediaRecordState.Playing)
			{
				updateUI();
				mUpdateHandler.sendEmptyMessageDelayed(0, 500);
			}
			break;
		case 1:
			mUpdateHandler.removeMessages(0);
			updateUI();
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well. Here it is the plain
		// Handler's, which does nothing.
		return false;
	}

	private void updateUI()
	{
		if (playSound != null && !mDragging)
		{
			long current = playSound.getCurrentduration();
			long duration = playSound.getDuration();
			if (duration > 0)
			{
				LogUtil.v("msg", "setProgress--current:" + current + "---duration:" + duration);
				// Converts the position to the 0 to 1000 bar, so 2000 ms of 8000 ms gives 250. A
				// duration of 0 or less leaves the bar unchanged.
				double progress = (1000.0f * ((current * 1.0f) / duration));
				audioSeenBar.setProgress((int) progress);
			}

			if (isPlaying)
			{
				audioPlayBt.setImageResource(R.drawable.audio_pause);
			}
			else
			{
				audioPlayBt.setImageResource(R.drawable.audio_play);
			}
		}
	}
}
