/*
 * Shows one choice question: its text, a single- or multiple-choice label, an audio, image or
 * video attachment picked by the question's type code, and its options through
 * TopicOptionDoAdapter. One PlaySound plays either the question's audio or an option's audio.
 * optionBean and the optionBeanIsNull flag record which of the two is current, and each playback
 * callback matches the reported URL against that source to set its playing flag. Callbacks then
 * post message 0, which polls progress every second while playing, or message 1, which stops
 * polling and redraws once. A "changeTopicAction" broadcast stops playback and evicts cached
 * bitmaps, and option check changes are passed to the hosting activity.
 */
package com.cloud.classroom.pad.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.courseware.application.BrowseImageFileActivity;
import com.android.courseware.schooladmission.PlayVideoActivity;
import com.cloud.classroom.audiorecord.PlaySound;
import com.cloud.classroom.imageload.UrlImageViewHelper;
import com.cloud.classroom.pad.adapter.TopicOptionDoAdapter;
import com.cloud.classroom.pad.bean.AttachBean;
import com.cloud.classroom.pad.bean.ChoiceOptionBean;
import com.cloud.classroom.pad.bean.ChoiceOptionConfig;
import com.cloud.classroom.pad.bean.ChoiceTopicBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;
import com.cyrevel.pad.schooladmission.R;

import java.util.ArrayList;

/**
 * Listens to the adapter's audio and media taps and to PlaySound's events, and is its own Handler
 * callback, so every playback state change is handled here.
 */
public class ChoiceTopicFragment extends BaseFragment implements TopicOptionDoAdapter.AdapterAudioPlayListener,
		PlaySound.OnPlaySoundListener, Handler.Callback, TopicOptionDoAdapter.AdapterVideoOrPictureItemListener {
	/**
	 * Implemented by the hosting activity to hear when an option of this question changes its
	 * checked state; it receives the whole question bean.
	 */
	public interface OnTopicOptionCheckStateListener {

		public void onTopicCheckState(ChoiceTopicBean choiceTopicBean);

	}

	private PlaySound playSound;
	private RelativeLayout topicAudioView;
	private ImageView topicImage;
	private SeekBar topicSeenBar;
	private ImageView topicPlayBt;
	private TextView topic, topicTitle;
	private ListView topicList;

	private TopicOptionDoAdapter mTopicDoAdapter;

	/**
	 * Drives UI refresh. Message 0 is a self-repeating one-second progress poll and message 1 is a
	 * one-off redraw. Every sender clears pending messages first, so only one poll loop runs at a
	 * time.
	 */
	private Handler mUpdateHandler = new Handler(this);

	/**
	 * The option whose audio was last started; it counts as the current source only while
	 * optionBeanIsNull is false, otherwise the question's own audio is current.
	 */
	private ChoiceOptionBean optionBean;
	private ChoiceTopicBean choiceTopicBean;
	private boolean optionBeanIsNull = true;
	/**
	 * Id of the last source passed to playAdapterAudio; a repeat request for the same id toggles
	 * or seeks the loaded audio instead of reloading it.
	 */
	private String oldId = "";
	private String[] broadcastReceiverAction = { "changeTopicAction" };
	private ImageView topicVideoImage, topicVideoPlayButton;
	private RelativeLayout topicVideoView;

	private OnTopicOptionCheckStateListener onTopicOptionCheckStateListener;

	/**
	 * Passes the question as a serializable argument so it survives fragment recreation; onCreate
	 * reads it back under the same key.
	 */
	public static ChoiceTopicFragment newInstance(
			ChoiceTopicBean choiceTopicBean) {
		ChoiceTopicFragment f = new ChoiceTopicFragment();
		Bundle b = new Bundle();
		b.putSerializable("ChoiceTopicBean", choiceTopicBean);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// If the activity doesn't implement the interface the cast fails, the exception is
			// caught and the listener stays null, which onCheckChangeState checks before use.
			onTopicOptionCheckStateListener = (OnTopicOptionCheckStateListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		choiceTopicBean = (ChoiceTopicBean) getArguments().getSerializable(
				"ChoiceTopicBean");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_topic_list,
				container, false);

		// Subscribes to the question-change broadcast handled in onReceiver.
		registBaseReceiver(broadcastReceiverAction, false, false);

		topicAudioView = (RelativeLayout) rootView
				.findViewById(R.id.topic_audio_view);
		topicImage = (ImageView) rootView.findViewById(R.id.topic_image);
		topicSeenBar = (SeekBar) rootView
				.findViewById(R.id.topic_audio_seekbar);
		// The seek bar only displays the question audio's progress; dragging it is disabled.
		topicSeenBar.setEnabled(false);
		topicPlayBt = (ImageView) rootView.findViewById(R.id.topic_play_bt);
		topic = (TextView) rootView.findViewById(R.id.topic_title);
		topicTitle = (TextView) rootView.findViewById(R.id.topic_type);
		topicList = (ListView) rootView.findViewById(R.id.topic_list);

		topicVideoView = (RelativeLayout) rootView
				.findViewById(R.id.topic_video_view);
		topicVideoImage = (ImageView) rootView
				.findViewById(R.id.topic_video_image);
		topicVideoPlayButton = (ImageView) rootView
				.findViewById(R.id.topic_video_play);

		// The adapter reports option audio taps to playAudio and image or video taps to
		// playTopicOptionItem.
		mTopicDoAdapter = new TopicOptionDoAdapter(getActivity());
		mTopicDoAdapter.setPlayAudioResourceListener(this);
		mTopicDoAdapter.setAdapterVideoOrPictureItemListener(this);
		topicList.setAdapter(mTopicDoAdapter);

		// Binding must come after the adapter exists, since setTopicData hands it the option list.
		switchTopicBean(choiceTopicBean);
		setTopicData(choiceTopicBean);

		// Created after setTopicData; the listeners set there only reach playSound on later taps.
		playSound = new PlaySound(getActivity());
		playSound.setOnPlaySoundListener(this);

		// A topic type that is neither choice kind leaves the layout's own label text in place.
		if (choiceTopicBean.getTopicType().equals(ChoiceOptionConfig.Single_Choice)) {
			topicTitle.setText("单选题");
		} else if (choiceTopicBean.getTopicType().equals(ChoiceOptionConfig.Multiple_Choice)) {
			topicTitle.setText("多选题");
		}
		return rootView;
	}

	public void switchTopicBean(ChoiceTopicBean mTopicBean) {
		choiceTopicBean = mTopicBean;
	}

	/**
	 * Redraws the question's audio controls from its bean: seek bar from the stored progress,
	 * pause icon while playing and play icon otherwise.
	 */
	private void updateTopicData() {
		topicSeenBar.setProgress(choiceTopicBean.getProgress());
		if (choiceTopicBean.isPlaying()) {
			topicPlayBt.setImageResource(R.drawable.audio_pause);
		} else {
			topicPlayBt.setImageResource(R.drawable.audio_play);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing here keeps audio from playing on while the fragment is not in front.
		if (playSound != null)
			playSound.pause();
	}

	/**
	 * Shows one media view per type code: "a" the audio bar, "i" the image, "v" the video
	 * thumbnail, and any other code hides all three. The listeners capture mTopicBean, so they
	 * keep acting on the bean passed here.
	 */
	private void setTopicData(final ChoiceTopicBean mTopicBean) {
		topic.setText(CommonUtils.nullToString(mTopicBean.getTopic()));
		if (null != mTopicDoAdapter) {
			mTopicDoAdapter.setTopicOptionList(mTopicBean);
		}

		String type = mTopicBean.getType();
		if (type.equals("a")) {
			topicImage.setVisibility(View.GONE);
			topicVideoView.setVisibility(View.GONE);
			topicAudioView.setVisibility(View.VISIBLE);
		} else if (type.equals("i")) {
			topicVideoView.setVisibility(View.GONE);
			topicImage.setVisibility(View.VISIBLE);
			topicAudioView.setVisibility(View.GONE);
			UrlImageViewHelper.setUrlDrawable(topicImage,
					CommonUtils.nullToString(mTopicBean.getUrl()), R.drawable.moren_img, 3);
		} else if (type.equals("v")) {
			topicVideoView.setVisibility(View.VISIBLE);
			topicImage.setVisibility(View.GONE);
			topicAudioView.setVisibility(View.GONE);
			UrlImageViewHelper.setUrlDrawable(topicVideoImage,
					CommonUtils.nullToString(mTopicBean.getUrl()), R.drawable.moren_video, 3);
		} else {
			topicVideoView.setVisibility(View.GONE);
			topicImage.setVisibility(View.GONE);
			topicAudioView.setVisibility(View.GONE);
		}

		topicImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String optionType = mTopicBean.getType();
				if (optionType.equals("v")) {
					int currentPlayNum = mTopicBean.getCurrentPlayNum();
					int playNum = mTopicBean.getPlayNum();

					// Video plays are counted at launch: with playNum 2 and currentPlayNum 0, two
					// taps open the player and a third does nothing.
					if (currentPlayNum < playNum) {
						currentPlayNum++;
						mTopicBean.setCurrentPlayNum(currentPlayNum);
						Bundle bundle = new Bundle();
						bundle.putString("VideoPath", mTopicBean.getUrl());
						openActivity(PlayVideoActivity.class, bundle);
					}
				} else if (optionType.equals("i")) {
					Bundle bundle = new Bundle();
					ArrayList<AttachBean> filePathList = new ArrayList<AttachBean>();
					filePathList.add(new AttachBean(mTopicBean.getUrl(),
							"image"));
					bundle.putSerializable("filePathList", filePathList);
					openActivity(BrowseImageFileActivity.class, bundle);
				}
			}
		});

		// Same handling as the image listener, attached to the video thumbnail view.
		topicVideoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String optionType = mTopicBean.getType();
				if (optionType.equals("v")) {
					int currentPlayNum = mTopicBean.getCurrentPlayNum();
					int playNum = mTopicBean.getPlayNum();

					if (currentPlayNum < playNum) {
						currentPlayNum++;
						mTopicBean.setCurrentPlayNum(currentPlayNum);
						Bundle bundle = new Bundle();
						bundle.putString("VideoPath", mTopicBean.getUrl());
						openActivity(PlayVideoActivity.class, bundle);
					}
				} else if (optionType.equals("i")) {
					Bundle bundle = new Bundle();
					ArrayList<AttachBean> filePathList = new ArrayList<AttachBean>();
					filePathList.add(new AttachBean(mTopicBean.getUrl(),
							"image"));
					bundle.putSerializable("filePathList", filePathList);
					openActivity(BrowseImageFileActivity.class, bundle);
				}
			}
		});
		topicPlayBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentPlayNum = mTopicBean.getCurrentPlayNum();
				int playNum = mTopicBean.getPlayNum();

				// Question audio obeys the same cap, but its count advances in onCompletion rather
				// than on the tap.
				if (currentPlayNum < playNum) {
					playAdapterAudio(false, null, mTopicBean);
				}
				// Resets the source to the question after the stop branch, which still needs the
				// last option played, so later callbacks update the question bean.
				optionBeanIsNull = true;
			}
		});
	}

	@Override
	public void fragmentVisiable() {

	}

	@Override
	public void fragmentInVisiable() {

	}

	@Override
	public void onReceiver(Intent intent) {
		if (intent != null) {
			String action = CommonUtils.nullToString(intent.getAction());
			if (action.equals("changeTopicAction")) {
				releaseResources();
			}
		}
	}

	@Override
	public void releaseResources() {
		// Stops audio and drops queued messages so no progress poll touches the views after
		// release.
		if (playSound != null)
			playSound.stop();
		mUpdateHandler.removeCallbacksAndMessages(null);

		if (choiceTopicBean != null) {
			// Bitmaps are taken out of the ImageLoader memory cache by the question URL and each
			// option URL, and recycled if present, so the cache never hands out a recycled one.
			Bitmap topicBmp = ImageLoader.getInstance().getMemoryCache()
					.remove(choiceTopicBean.getUrl());
			if (topicBmp != null) {
				topicBmp.recycle();
			}

			ArrayList<ChoiceOptionBean> optionList = choiceTopicBean
					.getTopicOptionList();

			for (ChoiceOptionBean choiceOptionBean : optionList) {

				Bitmap optionBmp = ImageLoader.getInstance().getMemoryCache()
						.remove(choiceOptionBean.getOptionUrl());
				if (optionBmp != null) {
					optionBmp.recycle();
				}
			}

			// Free device memory is read after eviction only to log it.
			ActivityManager activityMgr = (ActivityManager) getActivity()
					.getSystemService(Activity.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityMgr.getMemoryInfo(mi);
			String availSize = CommonUtils.convertStorage(mi.availMem);
			LogUtil.v("可用内存" + availSize);
		}

	}

	/**
	 * Option audio tap. The question's playing flag is cleared and its controls redrawn before
	 * switching, and an option that reached its play cap stays silent.
	 */
	@Override
	public void playAudio(boolean fromUser, ChoiceOptionBean optionBean) {
		LogUtil.v("msg", "playAudio");
		int currentPlayNum = optionBean.getCurrentPlayNum();
		int playNum = optionBean.getPlayNum();

		if (currentPlayNum < playNum) {
			mUpdateHandler.removeCallbacksAndMessages(null);
			choiceTopicBean.setPlaying(false);
			updateTopicData();
			playAdapterAudio(fromUser, optionBean, null);
		}
	}

	@Override
	public void onCompletion(String audioUrl) {
		LogUtil.v("msg", "onCompletion");
		// A completion counts one play for whichever source the URL matches. At the cap it returns
		// without posting a redraw. With playNum 3, completions move currentPlayNum 0 to 1 to 2 to
		// 3, after which playAudio and the play button refuse to start it again.
		if (!optionBeanIsNull && optionBean.getOptionUrl().equals(audioUrl)) {
			optionBean.setPlaying(false);

			int currentPlayNum = optionBean.getCurrentPlayNum();
			int playNum = optionBean.getPlayNum();

			if (currentPlayNum >= playNum)
				return;
			currentPlayNum++;
			optionBean.setCurrentPlayNum(currentPlayNum);
		} else if (choiceTopicBean != null
				&& choiceTopicBean.getUrl().equals(audioUrl)) {
			choiceTopicBean.setPlaying(false);

			int currentPlayNum = choiceTopicBean.getCurrentPlayNum();
			int playNum = choiceTopicBean.getPlayNum();

			if (currentPlayNum >= playNum)
				return;
			currentPlayNum++;
			choiceTopicBean.setCurrentPlayNum(currentPlayNum);
		}
		// Message 1 stops any running poll and redraws with the cleared playing flag.
		mUpdateHandler.removeCallbacksAndMessages(null);
		mUpdateHandler.sendEmptyMessage(1);
	}

	@Override
	public void onStartPrepared(String audioUrl) {
		LogUtil.v("msg", "onStartPrepared");
		if (!optionBeanIsNull && optionBean.getOptionUrl().equals(audioUrl)) {
			optionBean.setPlaying(true);
		} else if (choiceTopicBean != null
				&& choiceTopicBean.getUrl().equals(audioUrl)) {
			choiceTopicBean.setPlaying(true);
		}
		mUpdateHandler.removeCallbacksAndMessages(null);
		mUpdateHandler.sendEmptyMessage(0);
	}

	@Override
	public void onPrepared(String audioUrl, long duration, long currentduration) {
		LogUtil.v("msg", "onPrepared");
		if (!optionBeanIsNull && optionBean.getOptionUrl().equals(audioUrl)) {
			optionBean.setPlaying(true);
		} else if (choiceTopicBean != null
				&& choiceTopicBean.getUrl().equals(audioUrl)) {
			choiceTopicBean.setPlaying(true);
		}
		mUpdateHandler.removeCallbacksAndMessages(null);
		mUpdateHandler.sendEmptyMessage(0);
	}

	@Override
	public void onSeekComplete(String audioUrl) {
		LogUtil.v("msg", "onSeekComplete");
		if (!optionBeanIsNull && optionBean.getOptionUrl().equals(audioUrl)) {
			optionBean.setPlaying(false);
		} else if (choiceTopicBean != null
				&& choiceTopicBean.getUrl().equals(audioUrl)) {
			choiceTopicBean.setPlaying(false);
		}
		mUpdateHandler.removeCallbacksAndMessages(null);
		mUpdateHandler.sendEmptyMessage(1);
	}

	@Override
	public void onError(String audioUrl, String msg) {
		LogUtil.v("msg", "onError");
		CommonUtils.showShortToast(getActivity(), msg);

		if (!optionBeanIsNull && optionBean.getOptionUrl().equals(audioUrl)) {
			optionBean.setPlaying(false);
		} else if (choiceTopicBean != null
				&& choiceTopicBean.getUrl().equals(audioUrl)) {
			choiceTopicBean.setPlaying(false);
		}
		mUpdateHandler.removeCallbacksAndMessages(null);
		mUpdateHandler.sendEmptyMessage(1);
	}

	@Override
	public void onMediaPause(String audioUrl) {
		LogUtil.v("msg", "onMediaPause");
		if (!optionBeanIsNull && optionBean.getOptionUrl().equals(audioUrl)) {
			optionBean.setPlaying(false);
		} else if (choiceTopicBean != null
				&& choiceTopicBean.getUrl().equals(audioUrl)) {
			choiceTopicBean.setPlaying(false);
		}
		mUpdateHandler.removeCallbacksAndMessages(null);
		mUpdateHandler.sendEmptyMessage(1);
	}

	@Override
	public void onMediaPlay(String audioUrl) {
		LogUtil.v("msg", "onMediaPlay");
		if (!optionBeanIsNull && optionBean.getOptionUrl().equals(audioUrl)) {
			optionBean.setPlaying(true);
		} else if (choiceTopicBean != null
				&& choiceTopicBean.getUrl().equals(audioUrl)) {
			choiceTopicBean.setPlaying(true);
		}
		mUpdateHandler.removeCallbacksAndMessages(null);
		mUpdateHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// 更新
			if (playSound != null && playSound.getState() == PlaySound.PlayMediaRecordState.Playing) {
				setProgress();
				if (!optionBeanIsNull) {
					mTopicDoAdapter.renovationView(optionBean);
				} else {
					updateTopicData();
				}
				mUpdateHandler.sendEmptyMessageDelayed(0, 1000);
			}
			break;
		case 1:
			// Cancels a poll that may still be queued, then redraws either the current option row
			// or the question's controls.
			mUpdateHandler.removeCallbacksAndMessages(null);
			if (playSound != null) {
				if (!optionBeanIsNull) {
					mTopicDoAdapter.renovationView(optionBean);
				} else {
					updateTopicData();
				}
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Copies the player's position into the bean whose URL matches the loaded audio path and marks
	 * that bean as playing. Progress is kept in thousandths of the duration: 30 s into a 120 s
	 * file gives 1000 × 0.25 = 250.
	 */
	private void setProgress() {
		LogUtil.v("msg", "setProgress:刷新播放位置");
		if (playSound != null) {
			long current = playSound.getCurrentduration();
			long duration = playSound.getDuration();

			String audioUrl = playSound.getAudioPath();

			if (!optionBeanIsNull && audioUrl.equals(optionBean.getOptionUrl())) {
				optionBean.setPlaying(true);
			} else if (choiceTopicBean != null
					&& audioUrl.equals(choiceTopicBean.getUrl())) {
				choiceTopicBean.setPlaying(true);
			}

			// The guard keeps a zero or unknown duration out of the division.
			if (duration > 0) {
				LogUtil.v("msg", "setProgress--current:" + current + "---duration:" + duration);
				double progress = (1000f * (1.0f * current / duration));
				if (!optionBeanIsNull && audioUrl.equals(optionBean.getOptionUrl())) {
					optionBean.setProgress((int) progress);
				} else if (choiceTopicBean != null
						&& audioUrl.equals(choiceTopicBean.getUrl())) {
					choiceTopicBean.setProgress((int) progress);
				}
			}
		}
	}

	/**
	 * Handles a play request from the question button (option null) or from an option (question
	 * null). The new source's stored progress becomes its seek or start position.
	 */
	private void playAdapterAudio(boolean fromUser, ChoiceOptionBean newOptionBean,
			ChoiceTopicBean choiceTopicBean) {
		int position = 0;
		String newId = "";
		mUpdateHandler.removeCallbacksAndMessages(null);
		if (newOptionBean != null) {
			newId = newOptionBean.getOptionId();
			position = newOptionBean.getProgress();
		} else if (choiceTopicBean != null) {
			newId = choiceTopicBean.getId();
			position = choiceTopicBean.getProgress();
		}

		// Same source as last time: a user-driven call seeks, otherwise the player state decides.
		// Playing pauses, Paused resumes and Stopped starts again from the beginning.
		if (oldId.equals(newId)) {
			oldId = newId;
			LogUtil.v("msg", "playAdapterAudio:同一音频");
			if (fromUser) {
				LogUtil.v("msg", "playAdapterAudio:调节播放位置");
				playSound.seekTo(position);
			} else if (playSound != null && playSound.getState() == PlaySound.PlayMediaRecordState.Playing) {
				LogUtil.v("msg", "playAdapterAudio:暂停");
				playSound.pause();
			} else if (playSound != null && playSound.getState() == PlaySound.PlayMediaRecordState.Paused) {
				LogUtil.v("msg", "playAdapterAudio:播放");
				playSound.play();
			} else if (playSound != null && playSound.getState() == PlaySound.PlayMediaRecordState.Stopped) {
				LogUtil.v("msg", "playAdapterAudio:播放");
				if (!optionBeanIsNull) {
					playSound.initPlay(newOptionBean.getOptionUrl(), 0);
				} else {
					playSound.initPlay(choiceTopicBean.getUrl(), 0);
				}
			}
		} else {
			oldId = newId;
			LogUtil.v("msg", "playAdapterAudio:播放另外一首音频");
			// The path is read before stopping so it can still be matched to the bean that owned
			// it.
			String audioUrl = playSound.getAudioPath();
			// A different source: stop whatever is loaded, clear the owning bean's playing flag
			// and redraw it, then start the new URL at its stored progress.
			playSound.stop();
			if (!optionBeanIsNull && audioUrl.equals(optionBean.getOptionUrl())) {
				optionBean.setPlaying(false);
				mTopicDoAdapter.renovationView(optionBean);
			} else if (choiceTopicBean != null
					&& audioUrl.equals(choiceTopicBean.getUrl())) {
				choiceTopicBean.setPlaying(false);
				updateTopicData();
			}

			if (newOptionBean != null) {
				playSound
						.initPlay(newOptionBean.getOptionUrl(), newOptionBean.getProgress());
			} else {
				playSound.initPlay(choiceTopicBean.getUrl(), choiceTopicBean.getProgress());
			}
		}

		if (newOptionBean != null) {
			// Assigned only after the stop branch above, which still needs the previous option in
			// optionBean to clear its playing flag.
			optionBeanIsNull = false;
			optionBean = newOptionBean;
		}
	}

	@Override
	public void playTopicOptionItem(ChoiceOptionBean optionBean) {
		String optionType = optionBean.getOptionType();
		if (optionType.equals("v")) {
			int currentPlayNum = optionBean.getCurrentPlayNum();
			int playNum = optionBean.getPlayNum();

			if (currentPlayNum < playNum) {
				currentPlayNum++;
				optionBean.setCurrentPlayNum(currentPlayNum);
				Bundle bundle = new Bundle();
				bundle.putString("VideoPath", optionBean.getOptionUrl());
				openActivity(PlayVideoActivity.class, bundle);
			}
		} else if (optionType.equals("i")) {
			Bundle bundle = new Bundle();
			ArrayList<AttachBean> filePathList = new ArrayList<AttachBean>();
			filePathList.add(new AttachBean(optionBean.getOptionUrl(),
					"image"));
			bundle.putSerializable("filePathList", filePathList);
			openActivity(BrowseImageFileActivity.class, bundle);
		}
	}

	@Override
	public void onCheckChangeState() {
		if (onTopicOptionCheckStateListener != null) {
			onTopicOptionCheckStateListener.onTopicCheckState(choiceTopicBean);
		}
	}
}
