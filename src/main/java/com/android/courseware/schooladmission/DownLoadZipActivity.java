/*
 * Runs the download-and-unzip step for a test paper and lets the student start it once ready.
 * onCreate reads a UserDao from the intent, lays out the screen and opens ConfirmUserInfoActivity.
 * When the "ConfirmUserInfoAction" broadcast arrives, onReceiver starts the tips audio and the
 * download at the same time. The download passes through a Handler message into AsyncHttpClient,
 * then unZipFile on a worker thread, then a second message. The start button unlocks only after
 * both the unzip and the audio have finished, tracked by downLoadState and audioState. A "0"
 * result from StartDoTestPaperEntry returns the unzipped folder path to the caller through
 * setResult.
 */
package com.android.courseware.schooladmission;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.courseware.application.BaseActivity;
import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.audiorecord.PlaySound;
import com.cloud.classroom.http.NetWorkHelper;
import com.cloud.classroom.pad.bean.UserDao;
import com.cloud.classroom.pad.entry.StartDoTestPaperEntry;
import com.cloud.classroom.pad.ui.CommonDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyrevel.courseware.download.AsyncHttpClient;
import com.cyrevel.courseware.download.FileHttpResponseHandler;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;
import com.cyrevel.math.utils.SDFileManager;
import com.cyrevel.math.utils.ScreenResolutionUtils;
import com.cyrevel.math.utils.ViewAttributeUtils;
import com.cyrevel.math.utils.ZIP;
import com.cyrevel.pad.schooladmission.R;

import java.io.File;

/**
 * 下载进度 activity
 * 
 */
public class DownLoadZipActivity extends BaseActivity implements Handler.Callback,
		StartDoTestPaperEntry.StartDoTestPaperEntryListener, PlaySound.OnPlaySoundListener {

	/** 采用Handler 进行自动回传数据 */
	private Handler handler = new Handler(this);
	public final static int ActivityResultCode = 27;

	@ViewInject(R.id.view_content)
	private FrameLayout viewContent;

	@ViewInject(R.id.main_content)
	private FrameLayout mainContent;

	@ViewInject(R.id.main_content_bg)
	private ImageView mainContentBg;

	@ViewInject(R.id.progress)
	private TextView progressText;

	@ViewInject(R.id.test_name)
	private TextView testName;

	@ViewInject(R.id.button_spirit)
	private ImageView buttonSpirit;

	@ViewInject(R.id.button_spirit_text)
	private TextView buttonSpiritText;

	@ViewInject(R.id.tips)
	private ImageView tipsIcon;
	
	@ViewInject(R.id.decoration_left_bottom)
	private ImageView decorationLeftBottomSpirit;
	
	@ViewInject(R.id.decoration_right_top)
	private ImageView decorationRightTopSpirit;
	
	@ViewInject(R.id.topic_order_spirit)
	private ImageView topicOrderSpirit;
	
	@ViewInject(R.id.topic_order_text)
	private TextView topicOrderText;
	
	@ViewInject(R.id.tips_text1)
	private TextView tipsText1;
	
	@ViewInject(R.id.tips_text2)
	private TextView tipsText2;
	

	@ViewInject(R.id.tips_record_spirit)
	private ImageView tipsRecordSpirit;

	@ViewInject(R.id.progressbar_rect_bg)
	private ImageView progressBarRectBackGround;
	
	@ViewInject(R.id.progressbar_bg)
	private ImageView progressbarBg;

	@ViewInject(R.id.progressbar_progress)
	private ImageView progressbarProgress;

	@ViewInject(R.id.progressbar_thumb)
	private ImageView progressBarThumb;
	
	@ViewInject(R.id.topic_start_time)
	private TextView topicStartTime;
	

	/** 进度条 progressBar */

	private RectF progressBarRectF;

	private RectF progressBarThumbRectF;

	/**
	 * Taken from getSDFileManager in onCreate; its download path is the directory that is
	 * downloaded into, unzipped into and reported back to the caller.
	 */
	private SDFileManager sdFileManager;

	/**
	 * Download directory plus the file name taken from the paper URL; it matches the directory and
	 * name passed to FileHttpResponseHandler, and unZipFile reads and then deletes this path.
	 */
	private String zipFilePath = "";

	private String fileName = "";

	/** 文件下载 */
	private AsyncHttpClient mAsyncHttpClient;
	private FileHttpResponseHandler fHandler;

	/** 音频的状态 默认没有准备好 */
	private int audioState = -1;
	/** 下载的状态 默认没有准备好 */
	private int downLoadState = -1;

	/**
	 * Taken lazily from tipsRecordSpirit's background the first time the animation plays, and null
	 * before that.
	 */
	private AnimationDrawable animationDrawable;

	private PlaySound playSound;

	private UserDao userDao;

	private StartDoTestPaperEntry startDoTestPaperEntry;
	
	/**
	 * Actions passed to registBaseReceiver; onReceiver reacts only to this one action name.
	 */
	private String[] broadcastReceiverAction = { "ConfirmUserInfoAction" };
	
	private Typeface typeFace;
	
	private Typeface textTypeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeFace = XDDApplication.getInstance().getTypeFace();
		textTypeFace = XDDApplication.getInstance().getTextTypeFace();
		setContentView(R.layout.download_zip);
		ViewUtils.inject(this);
		registBaseReceiver(broadcastReceiverAction, true, false);
		getBundleExtras();
		// A missing UserDao or an empty file path leaves nothing to download, so the activity
		// closes and no fields below are set up.
		if (userDao == null || TextUtils.isEmpty(userDao.getFilePath())) {
			finish();
			CommonUtils.showShortToast(this, "缺少试卷信息");
		} else {
			sdFileManager = getSDFileManager();
			// The zip path is fixed here, before any download, so later steps can check, delete
			// and unzip the same file.
			fileName = CommonUtils.getUrlContrainFileName(userDao.getFilePath());
			zipFilePath = sdFileManager.getDownLoadPath() + File.separator + fileName;
			initView();
			if (userDao != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserDao", userDao);
				// The confirmation screen opens on top of this one; downloading waits until it
				// sends the ConfirmUserInfoAction broadcast.
				openActivity(ConfirmUserInfoActivity.class, bundle);
			}
			playSound = new PlaySound(this);
			playSound.setOnPlaySoundListener(this);
		}
	}

	/**
	 * Leaves userDao null if there is no intent, no extras or no "UserDao" key; onCreate treats
	 * that as missing paper data.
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

	private void initView() {
		// Coordinates are in design units on a 2048 by 1536 canvas, which is the size of this
		// full-screen panel, and are converted by getDesginRectF.
		ViewAttributeUtils.setFrameLayoutSpirit(
				ScreenResolutionUtils.getDesginRectF(0, 0, 2048, 1536), "内容面板", mainContent);
		
		ViewAttributeUtils.setChildFrameLayoutSpirit(ScreenResolutionUtils.getDesginRectF(235, 370, 1600, 895), viewContent);
		
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(103, 364, 1382, 20), "背景", R.drawable.seekbar_bg, progressbarBg);

		// 进度条提供剪切位置。
		progressBarRectF = ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(103, 364, 1382, 20), "进度条", R.drawable.seekbar_progress, progressbarProgress);
		progressbarProgress.setPivotX(0);
		progressbarProgress.setPivotX(0.5f);
		progressbarProgress.setScaleType(ImageView.ScaleType.FIT_XY);
		progressbarProgress.setVisibility(View.INVISIBLE);

		// The thumb rect is kept so changeProgress can add half the thumb width and keep the fill
		// reaching the thumb's centre.
		progressBarThumbRectF = ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(50, 335, 145, 98), "蜗牛", R.drawable.seekbar_thumb_image, progressBarThumb);

		ViewAttributeUtils.setImageSpirit(ScreenResolutionUtils.getDesginRectF(50, 300, 1488, 140), "大的背景",
				R.drawable.seekbar_rect_progress, progressBarRectBackGround);
		
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(731, 36, 643, 70)
				, CommonUtils.nullToString(userDao.getTestPaperBean().getTitle()), testName, Color.BLACK, typeFace);
		
		

		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(120, 235, 1806, 1128), "ViewPage背景",
				R.drawable.main_content_bg, mainContentBg);
		

		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(18, 520, 260, 127), "提示",
				R.drawable.progress_bar_tips, tipsIcon);
		
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(812, 123, 454, 155), "当前题目顺序信息",
				R.drawable.topic_order_bg, topicOrderSpirit);
		
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(15, 653, 1426, 90)
				, "1.每个学生的登记号，家庭电话，只能使用一次，一旦点击开始答题后就不能再次登录，开始答题后请不要关闭程序"
				, tipsText1, Color.WHITE, 2);
		
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(15, 766, 1426, 90)
				, "2.答题功能：页面只显示一题，每道题都有倒计时，时间到，系统会自动下一题，不能返回上一题"
				, tipsText2, Color.WHITE, 2);

		// 不设置图片资源，背景为动画
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(1445, 716, 127, 127), "提示音播放", -1, tipsRecordSpirit);
		// The frame animation is set as the background, not the image, because
		// playTipsRecordAnimal reads it back with getBackground.
		tipsRecordSpirit.setBackgroundResource(R.drawable.tips_record_animal_list);

		ViewAttributeUtils.setTextSpirit(
				ScreenResolutionUtils.getDesginRectF(15, 145, 1500, 70), "内容已下载0%", progressText, Color.WHITE, typeFace);

		// 默认不可以点击
		buttonSpirit.setTag(false);
		// The disabled drawable stays until both the unzip and the audio have finished;
		// handleMessage and onCompletion each switch to button_spirit only if the other has
		// already finished.
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(782, 1364, 484, 87), "下一题按钮", R.drawable.button_spirit_enable,
				buttonSpirit);

		ViewAttributeUtils.setTextSpirit(
				ScreenResolutionUtils.getDesginRectF(940, 1385, 200, 55), "开始答题", buttonSpiritText, Color.WHITE, typeFace);
		
		ViewAttributeUtils.setTextSpirit(
				ScreenResolutionUtils.getDesginRectF(812, 170, 454, 65), "下载中...", topicOrderText, Color.BLACK, typeFace);
		
		ViewAttributeUtils.setTextSpirit(
				ScreenResolutionUtils.getDesginRectF(15, 65, 1500, 60), "", topicStartTime, Color.WHITE, typeFace);
		
		ViewAttributeUtils.setImageSpiritSize(
				ScreenResolutionUtils.getDesginRectF(0, 0, 363, 287), "左下饰品", R.drawable.decoration_left_bottom, decorationLeftBottomSpirit,2);
		
		ViewAttributeUtils.setImageSpiritSize(
				ScreenResolutionUtils.getDesginRectF(0, 0, 286, 338), "右上饰品", R.drawable.decoration_right_top, decorationRightTopSpirit,1);
		String startTime = userDao.getStartTime();
		// The raw start time is reformatted, and nullToString turns a null into an empty string so
		// the label never shows "null".
		startTime = CommonUtils.dateFormat(startTime);
		topicStartTime.setText("活动时间:"+CommonUtils.nullToString(startTime));
	}

	/**
	 * 
	 * 下载文件zip
	 */
	private void downLoadZipFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any zip left from an earlier run is deleted on a worker thread, so a stale file
				// is not mixed with the new download.
				File file = new File(zipFilePath);
				if (file.exists()) {
					file.delete();
				}
				// Message 0 goes back through the handler, so downloadFile runs in handleMessage
				// and not on this worker thread.
				handler.sendEmptyMessageDelayed(0, 100);
			}
		}).start();

	}

	/**
	 * 
	 * 下载文件
	 */
	private void downloadFile() {
		// A new client and response handler are built on every call, so a retry from the failure
		// dialog starts with fresh objects.
		mAsyncHttpClient = new AsyncHttpClient();
		fHandler = new FileHttpResponseHandler(sdFileManager.getDownLoadPath(), fileName) {

			@Override
			public void onProgress(long totalSize, long currentSize, long speed) {
				// Every download callback sets the tag to false, so the button cannot start the
				// test during the download; only handleMessage case 1 sets it to true.
				buttonSpirit.setTag(false);
				changeProgress(totalSize, currentSize);
			}

			@Override
			public void onStart() {
				buttonSpirit.setTag(false);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable error, String strMsg) {
				buttonSpirit.setTag(false);
				upgradeFaileDialog();// 下载失败
			}

			@Override
			public void onSuccess(byte[] binaryData) {
				// Unzipping starts from the success callback; the received bytes are ignored and
				// the file at zipFilePath is read instead.
				unZipFile(zipFilePath);
				topicOrderText.setText("内容下载完成");
				buttonSpirit.setTag(false);
			}
		};

		mAsyncHttpClient.download(userDao.getFilePath(), fHandler);
	}

	/**
	 * 
	 * 下载失败 弹窗
	 */
	protected void upgradeFaileDialog() {
		String failMsg = "内容包下载失败，是否重试?";
		// Without a network the text says the connection failed, and otherwise it offers a retry;
		// the buttons work the same in both cases.
		if (!NetWorkHelper.isNetworkAvailable(this)) {
			failMsg = "网络连接失败,请稍后重试";
		}

		CommonDialog dilaog = new CommonDialog(this);
		dilaog.setMsg(failMsg);
		dilaog.setTitle("提示");
		dilaog.setCancleText("取消");
		dilaog.setOkButtonText("重试");
		dilaog.setListener(new CommonDialog.OnCommonDialog() {

			@Override
			public void OnClick(boolean isOk, CommonDialog dialog) {
				dialog.dismiss();
				// On retry the interrupt flag is cleared before downloadFile builds a new handler.
				// On cancel, pending messages are dropped and the whole app exits, because the
				// test cannot start without the content.
				if (isOk) {
					if (fHandler != null) {
						fHandler.setInterrupt(false);
					}
					downloadFile();
				} else {
					if (fHandler != null) {
						fHandler.setInterrupt(false);
					}
					handler.removeCallbacksAndMessages(null);
					dialog.dismiss();
					CommonUtils.showShortToast(DownLoadZipActivity.this, "内容下载完后才能开始答题");
					XDDApplication.getInstance().exitApp(DownLoadZipActivity.this, true);
				}
			}
		});
		dilaog.show();
	}

	/**
	 * Shown by the back key; confirming sets the download interrupt flag, drops pending handler
	 * messages and exits the app, while cancelling only closes the dialog.
	 */
	protected void cancelUpgradeFaileDialog() {
		CommonDialog dilaog = new CommonDialog(this);
		dilaog.setMsg("确定推出应用?");
		dilaog.setTitle("提示");
		dilaog.setCancleText("取消");
		dilaog.setOkButtonText("确定");
		dilaog.setListener(new CommonDialog.OnCommonDialog() {

			@Override
			public void OnClick(boolean isOk, CommonDialog dialog) {
				dialog.dismiss();
				if (isOk) {
					if (fHandler != null) {
						fHandler.setInterrupt(true);
					}
					handler.removeCallbacksAndMessages(null);
					XDDApplication.getInstance().exitApp(DownLoadZipActivity.this, true);
				}
			}
		});
		dilaog.show();
	}

	/** 更新进度条 */
	private void changeProgress(long totalSize, long totalReadSize) {
		progressbarProgress.setVisibility(View.VISIBLE);
		// Integer percent, cut down rather than rounded: 500 of 2000 bytes gives 25, and 1999 of
		// 2000 gives 99, so 100 appears only when every byte is read.
		int progressAmount = (int) (totalReadSize * 100 / totalSize);

		String progressStr = "";
		// At 0% the label is set to an empty string, which replaces the "内容已下载0%" text set in
		// initView.
		if (progressAmount > 0) {
			progressStr = "正在下载内容包" + progressAmount + "%";
		}
		if (progressAmount == 100) {
			progressStr = "下载内容包完成,正在解压请稍后...";

		}
		progressText.setText(progressStr);

		// The thumb's x grows with the percent along the track. If the track rect came out at
		// design size, 25% gives x = 0.25 * 1382 = 345.5, and the fill scale is (345.5 - 103 + 145
		// / 2) / 1382, about 0.228.
		float x = (progressAmount / 100f) * progressBarRectF.width();
		if (x > 0) {
			float scaleX = (x - progressBarRectF.left + progressBarThumbRectF.width() / 2f)
					/ progressbarProgress.getWidth();
			LogUtil.v("scaleX" + scaleX);
			progressbarProgress.setScaleX(scaleX);
			progressbarProgress.setVisibility(View.VISIBLE);
			progressBarThumb.setX(x);
		} else {
			progressbarProgress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows a blocking progress dialog, then unzips on a worker thread into the download directory
	 * and renames the extracted files there with updateFileNames. It reports back to handleMessage
	 * with what = 1 on success or -1 on any exception.
	 */
	public void unZipFile(final String zipFilePath) {
		// 解压文件
		showProgressDialog(this, "解压中...");
		topicOrderText.setText("解压中...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				String relativePath = sdFileManager.getDownLoadPath();
				try {
					SDFileManager manager = getSDFileManager();
					manager.createFolder();
					ZIP.unzip(zipFilePath, relativePath, "ZIP_PASSWORD_PLACEHOLDER");

					CommonUtils.updateFileNames(manager.getDownLoadPath());
				} catch (Exception e) {
					e.printStackTrace();
					message.what = -1;
				}
				// The zip is deleted whether the unzip succeeded or failed, so a failed unzip also
				// needs a new download.
				CommonUtils.deleteFile(zipFilePath);
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Runs on the thread whose looper the handler was built on: what -1 closes the activity after
	 * a failed unzip, 0 starts the download, and 1 marks the download as ready.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			buttonSpirit.setTag(false);
			finish();
			break;
		case 0:
			downloadFile();
			break;
		case 1:
			progressText.setText("解压完成");
			topicOrderText.setText("解压完成");
			dismissProgressDialog();
			// 可以点击
			if (audioState == 1) {
				buttonSpirit.setImageResource(R.drawable.button_spirit);
			}
			buttonSpirit.setTag(true);

			downLoadState = 1;
			// All queued messages are dropped once the content is ready, so a late message cannot
			// restart the download.
			handler.removeCallbacksAndMessages(null);
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run too, which does nothing extra
		// because the Handler is not subclassed.
		return false;
	}

	@OnClick(R.id.button_spirit)
	public void nextTopicClick(View v) {
		// Both states must have left -1 and the tag must be true; the tag is set to a Boolean in
		// initView, so the cast always has a value.
		if (audioState != -1 && downLoadState != -1) {
			if ((Boolean) (buttonSpirit.getTag())) {
				// 开始做题
				startDoTopic();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is always consumed and turned into the exit-confirmation dialog, so it
		// never closes only this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelUpgradeFaileDialog();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Works as a toggle: playing pauses, paused resumes, and stopped restarts tips.mp3 from
	 * position 0. onReceiver calls it with a null view to start the audio right after
	 * confirmation.
	 */
	public void tipsRecordSpiritClick(View v) {
		if (playSound != null && playSound.getState() == PlaySound.PlayMediaRecordState.Playing) {
			LogUtil.v("msg", "playAdapterAudio:" + "暂停");
			playSound.pause();
		} else if (playSound != null && playSound.getState() == PlaySound.PlayMediaRecordState.Paused) {
			LogUtil.v("msg", "playAdapterAudio:" + "播放");
			playSound.play();
		} else if (playSound != null && playSound.getState() == PlaySound.PlayMediaRecordState.Stopped) {
			LogUtil.v("msg", "playAdapterAudio:" + "播放");
			playSound.initPlay("tips.mp3", 0);
		}
	}

	@Override
	public void onReceiver(Intent intent) {
		if (intent != null) {
			String receiverAction = CommonUtils.nullToString(intent.getAction());
			// The confirmation broadcast starts the download and the tips audio together; either
			// one may finish first.
			if (receiverAction.equals("ConfirmUserInfoAction")) {
				downLoadZipFile();
				tipsRecordSpiritClick(null);
			}
		}
	}

	/**
	 * Interrupts the download, stops the audio, cancels any pending start request and resets the
	 * animation to its first frame, clearing each reference so none of them runs again.
	 */
	@Override
	public void releaseResources() {
		dismissProgressDialog();
		if (fHandler != null) {
			fHandler.setInterrupt(true);
			fHandler = null;
		}

		if (playSound != null) {
			playSound.stop();
			playSound = null;
		}
		if (startDoTestPaperEntry != null) {
			startDoTestPaperEntry.cancelEntry();
			startDoTestPaperEntry = null;
		}
		stopTipsRecordAnimal();
		animationDrawable = null;
	}

	private void startDoTopic() {
		if (startDoTestPaperEntry == null) {
			startDoTestPaperEntry = new StartDoTestPaperEntry(this, this);
		}
		// Sends the student's identifiers and the paper id and title; the outcome arrives in
		// onStartDoTestPaperEntry through the listener passed in above.
		startDoTestPaperEntry.startDoTopic(userDao.getDjh(), userDao.getJtzh(), userDao.getTestPaperBean().getId(), userDao
				.getTestPaperBean().getTitle());
	}

	@Override
	public void onStartDoTestPaperEntry(String resultCode, String message) {
		// Only the code "0" returns data to the caller; any other code shows the server message,
		// and the student can press the button again.
		if (resultCode.equals("0")) {
			// 数据可以传递
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			String relativePath = sdFileManager.getDownLoadPath();
			String fileName = CommonUtils.getUrlContrainFileName(userDao.getFilePath());
			// The whole name is lower-cased before ".zip" is removed. For example "Paper.ZIP"
			// becomes "paper", and the caller receives the download path + "/paper".
			fileName = fileName.toLowerCase().replace(".zip", "");
			relativePath = relativePath + "/" + fileName;
			bundle.putString("relativePath", relativePath);
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
		} else {
			CommonUtils.showShortToast(this, message);
		}
	}

	// --------------------PlaySound-----接口------------
	@Override
	public void onPrepared(String audioPath, long timeLength, long currentDuration) {

	}

	/**
	 * Marks the audio as finished; if the unzip already set downLoadState, the button switches to
	 * its active drawable here instead of in handleMessage.
	 */
	@Override
	public void onCompletion(String audioPath) {
		stopTipsRecordAnimal();
		if (downLoadState == 1) {
			buttonSpirit.setImageResource(R.drawable.button_spirit);
		}
		audioState = 1;
	}

	@Override
	public void onSeekComplete(String audioPath) {

	}

	@Override
	public void onError(String audioPath, String message) {

	}

	@Override
	public void onStartPrepared(String audioPath) {
		playTipsRecordAnimal();
	}

	@Override
	public void onMediaPause(String audioPath) {
		stopTipsRecordAnimal();
	}

	@Override
	public void onMediaPlay(String audioPath) {
		playTipsRecordAnimal();
	}

	/**
	 * The first call reads the AnimationDrawable from the view background, and later calls reuse
	 * it.
	 */
	private void playTipsRecordAnimal() {
		if (animationDrawable == null) {
			animationDrawable = (AnimationDrawable) tipsRecordSpirit.getBackground();
		}
		animationDrawable.start();
	}

	private void stopTipsRecordAnimal() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			// Going back to frame 0 leaves the icon at its resting frame instead of wherever the
			// animation stopped.
			animationDrawable.selectDrawable(0);
		}
	}
}
