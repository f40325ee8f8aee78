/*
 * Runs a timed multiple-choice test paper. A download screen returns a folder path, and a
 * presenter then parses the paper and calls back startDoTestPaper with the topics, their answer
 * records and the point to resume from. Each topic has its own countdown, made of a TimerPresenter
 * topic timer and a rocket animation, and the whole paper has a second countdown. The next-topic
 * button or topicTimeOut saves the current answer, caches all answers in preferences and moves on.
 * The paper is committed when the last topic is answered, when the last topic times out, when
 * paper time runs out, or on resume after the last topic; topicIndex, choiceTopicBean and
 * topicStartTime must stay in step throughout.
 */
package com.android.courseware.schooladmission;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.courseware.application.BaseActivity;
import com.android.courseware.application.BrowseImageFileActivity;
import com.android.courseware.application.XDDApplication;
import com.android.courseware.schooladmission.presenter.TestPaperPrasePresenter;
import com.android.courseware.schooladmission.presenter.TimerPresenter;
import com.cloud.classroom.http.GetWebData;
import com.cloud.classroom.pad.adapter.TopicViewPagerAdapter;
import com.cloud.classroom.pad.bean.AttachBean;
import com.cloud.classroom.pad.bean.ChoiceTopicBean;
import com.cloud.classroom.pad.bean.ChoiceTopicTipBean;
import com.cloud.classroom.pad.bean.TopicSubmitBean;
import com.cloud.classroom.pad.bean.TopicSubmitBean.TopicTipSubmitBean;
import com.cloud.classroom.pad.bean.UserDao;
import com.cloud.classroom.pad.entry.TestPaperCommitEntry;
import com.cloud.classroom.pad.fragments.ChoiceTopicFragment;
import com.cloud.classroom.pad.sharedpreferences.SchoolAdmissionPreferences;
import com.cloud.classroom.pad.sharedpreferences.SchoolAdmissionTestPaperPreferences;
import com.cloud.classroom.pad.ui.ViewPagerCompat;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyrevel.math.utils.AnimalControl;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;
import com.cyrevel.math.utils.SDFileManager;
import com.cyrevel.math.utils.ScreenResolutionUtils;
import com.cyrevel.math.utils.ViewAttributeUtils;
import com.cyrevel.pad.schooladmission.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener,
		ChoiceTopicFragment.OnTopicOptionCheckStateListener,
		TestPaperCommitEntry.TestPaperCommitEntryListener,
		View.OnClickListener, TimerPresenter.TimeOutListener,
		TestPaperPrasePresenter.TestPaperPrasePresenterListener {

	/**
	 * 值用来标记正在做 的题发生变化的广播
	 */
	public static final String ChangeTopicAction = "changeTopicAction";

	/**
	 * 用来标记正在作答的题目的提示项发生变化的广播
	 */
	public static final String ChangeTopicSubmitTipAction = "changeTopicSubmitTipAction";

	/**
	 * 内容面板
	 */
	@ViewInject(R.id.main_content)
	private FrameLayout mainContent;

	/**
	 * Laid over the same design rect as the pager and made visible once the paper is being
	 * committed.
	 */
	@ViewInject(R.id.covering)
	private FrameLayout covering;

	/**
	 * 树枝
	 */
	@ViewInject(R.id.shuzhi)
	private ImageView shuzhiSpirit;

	/**
	 * 时间控件
	 */
	@ViewInject(R.id.timer_rocket)
	private ImageView timerRocketSpirit;

	/**
	 * 小提示-1
	 */
	@ViewInject(R.id.tips_spirit)
	private ImageView tipsSpirit;

	/**
	 * Caption under tip slot 1; showTopic fills it with the tip's show name.
	 */
	@ViewInject(R.id.tips_spirit_tips)
	private TextView tipsSpiritText;

	/**
	 * 小提示-2
	 */
	@ViewInject(R.id.tips_spirit_a)
	private ImageView tipsSpiritA;

	/**
	 * 小提示文字-2
	 */
	@ViewInject(R.id.tips_spirit_a_tips)
	private TextView tipsSpiritAText;

	/**
	 * 小提示-3
	 */
	@ViewInject(R.id.tips_spirit_i)
	private ImageView tipsSpiritI;

	/**
	 * 小提示文字-3
	 */
	@ViewInject(R.id.tips_spirit_v_tips)
	private TextView tipsSpiritIText;

	/**
	 * 小提示-4
	 */
	@ViewInject(R.id.tips_spirit_v)
	private ImageView tipsSpiritV;

	/**
	 * 小提示文字-4
	 */
	@ViewInject(R.id.tips_spirit_i_tips)
	private TextView tipsSpiritVText;

	/**
	 * 用来保存小提示图片控件
	 */
	private List<ImageView> tipsSpiritList = new ArrayList<ImageView>();

	/**
	 * 用来保存小提示文字控件
	 */
	private List<TextView> tipsSpiritTextList = new ArrayList<TextView>();

	/**
	 * 当前题目顺序信息
	 */
	@ViewInject(R.id.topic_order_spirit)
	private ImageView topicOrderSpirit;

	/**
	 * 当前题是第几个题
	 */
	@ViewInject(R.id.topic_now_order_text)
	private TextView topicNowOrderText;

	/**
	 * 当前试卷共多少题
	 */
	@ViewInject(R.id.topic_total_order_text)
	private TextView topicTotalOrderText;

	/***
	 * 答题时间
	 */
	@ViewInject(R.id.topic_time)
	private TextView topicTime;

	/**
	 * Holds the user-name icon and text; hidden until startDoTopic makes it visible.
	 */
	@ViewInject(R.id.user_info_content)
	private FrameLayout userInfoContent;

	/**
	 * 用户信息图标
	 */
	@ViewInject(R.id.user_info_icon)
	private ImageView userInfoIcon;

	/**
	 * 用户信息
	 */
	@ViewInject(R.id.user_info)
	private TextView userInfo;

	/**
	 * Holds the registration-number icon and text; hidden until startDoTopic makes it visible.
	 */
	@ViewInject(R.id.user_djh_content)
	private FrameLayout userDjhContent;

	/**
	 * 用户登记号图标
	 */
	@ViewInject(R.id.user_djh_icon)
	private ImageView userDjhIcon;

	/**
	 * 用户登记号信息
	 */
	@ViewInject(R.id.user_djh)
	private TextView userDjh;

	/**
	 * 下一题按钮
	 */
	@ViewInject(R.id.button_spirit)
	private ImageView buttonSpirit;

	/**
	 * 下一题按钮文字
	 */
	@ViewInject(R.id.button_spirit_text)
	private TextView buttonSpiritText;

	/** 所有题目 */
	private List<ChoiceTopicBean> topicBeanList = new ArrayList<ChoiceTopicBean>();

	/** 所有题目作答信息 */
	private List<TopicSubmitBean> topicSubmitList = new ArrayList<TopicSubmitBean>();

	/**
	 * 当前显示页面的题目
	 */
	private ChoiceTopicBean choiceTopicBean;

	/** 对作答页面提供ViewPage数据源 */
	private TopicViewPagerAdapter mTopicViewPagerAdapter;

	/**
	 * 程序中包含的ViewPager容器
	 */
	@ViewInject(R.id.viewpager)
	private ViewPagerCompat viewPager;

	/**
	 * Activity UI主题背景图片
	 */
	@ViewInject(R.id.main_scene_bg)
	private ImageView bgSpirit;

	/**
	 * 时间进度条
	 */
	@ViewInject(R.id.timer_bg)
	private ImageView timerSpirit;

	/**
	 * Corner decoration sized through setImageSpiritSize rather than placed at a fixed rect.
	 */
	@ViewInject(R.id.decoration_left_bottom)
	private ImageView decorationLeftBottomSpirit;

	@ViewInject(R.id.decoration_right_top)
	private ImageView decorationRightTopSpirit;

	/**
	 * Shown or hidden in onActivityResult depending on GetWebData.ApplicationHttpHostHeader;
	 * hideClick sets it to GONE and starts loading the paper.
	 */
	@ViewInject(R.id.rootview)
	private FrameLayout rootView;

	/**
	 * Created from assets in onCreate and stored on the application before any view uses them.
	 */
	private Typeface typeFace, textTypeFace;

	/**
	 * 用来控制时间管理
	 */
	private TimerPresenter timerPresenter;

	/**
	 * 当前登录学生信息
	 */
	private UserDao userDao;

	/**
	 * Screen rects returned when the timer bar and rocket are placed, handed to AnimalControl so
	 * it can animate the rocket along the bar.
	 */
	private RectF timerRectF, timerRocketRectF;

	/**
	 * Drives the per-topic countdown animation; showTopic restarts it and commitTestPaper stops
	 * it.
	 */
	private AnimalControl animalControl;

	/**
	 * topicStartTime is the wall-clock ms when the current topic was shown (0 while it is being
	 * set up); thisDoTestStartTime and testLeftTime are set together in startDoTestPaper so
	 * saveTopicSubmit can cache the paper time still left.
	 */
	private long topicStartTime = 0, thisDoTestStartTime = 0, testLeftTime = 0;

	/**
	 * Created in hideClick; it reports back through startDoTestPaper or testPaperDataError.
	 */
	private TestPaperPrasePresenter testPaperPrasePresenter;

	/**
	 * Folder returned by the download screen; hideClick appends "/.examination.txt" to it to find
	 * the paper.
	 */
	private String relativePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Typefaces are loaded before setContentView and initView because initView hands typeFace
		// to the text views.
		String packageName = CommonUtils.getVersionName(MainActivity.this);
		XDDApplication.getInstance().setPackageName(packageName);
		ScreenResolutionUtils.initMobileResolution(this);
		typeFace = Typeface.createFromAsset(getAssets(), "hkhb.ttc");
		textTypeFace = Typeface.createFromAsset(getAssets(), "fzkatjw.ttf");
		XDDApplication.getInstance().setTypeFace(typeFace);
		XDDApplication.getInstance().setTextTypeFace(textTypeFace);
		setContentView(R.layout.activity_main);
		// broadcastReceiverAction is a field initialised at declaration, so it is already set when
		// onCreate runs.
		registBaseReceiver(broadcastReceiverAction, false, false);
		// Must run before initView, which uses the injected views.
		ViewUtils.inject(this);
		initView();
		// Runs after initView, which passes empty text to userDjh and userInfo, so the user's
		// values set here come last.
		getBundleExtras();
		// Without a UserDao no download starts, so hideClick is never reached and no paper loads.
		if (userDao != null) {
			Bundle in = new Bundle();
			in.putSerializable("UserDao", userDao);
			// Request code 27 is the one onActivityResult waits for.
			openActivityForResult(DownLoadZipActivity.class, in, 27);
		}
	}

	/**
	 * Sets userDao only when the launching intent carries a "UserDao" extra; nullToString keeps a
	 * missing name or number from reaching the text views.
	 */
	private void getBundleExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("UserDao")) {
					userDao = (UserDao) bundle.getSerializable("UserDao");
					userDjh.setText(CommonUtils
							.nullToString(userDao.getDjh()));
					userInfo.setText(CommonUtils.nullToString(userDao
							.getUserName()));
				}
			}
		}
	}

	/**
	 * Every rect is given in a design space of 2048 by 1536, matching the content panel, and
	 * ScreenResolutionUtils maps it to the real screen. Most widgets end hidden here and
	 * startDoTopic reveals them.
	 */
	private void initView() {
		ViewAttributeUtils.setBackGroundSpirit("背景",
				R.drawable.main_bg, bgSpirit);
		ViewAttributeUtils.setFrameLayoutSpirit(ScreenResolutionUtils
				.getDesginRectF(0, 0, 2048, 1536), "内容面板", mainContent);
		ViewAttributeUtils.setChildFrameLayoutSpirit(ScreenResolutionUtils
				.getDesginRectF(50, 165, 1863, 1255), viewPager);
		ViewAttributeUtils.setChildFrameLayoutSpirit(ScreenResolutionUtils
				.getDesginRectF(50, 165, 1863, 1255), covering);
		ViewAttributeUtils.setImageSpirit(ScreenResolutionUtils.getDesginRectF(
				0, 99, 281, 441), "树枝", R.drawable.topic_shuzhi_bg,
				shuzhiSpirit);
		ViewAttributeUtils.setImageSpirit(ScreenResolutionUtils.getDesginRectF(
				812, 3, 454, 155), "当前题目顺序信息", R.drawable.topic_order_bg,
				topicOrderSpirit);
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(
				848, 48, 200, 68), "第0题", topicNowOrderText, Color.BLACK,
				typeFace);
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(
				1048, 57, 186, 60), "/共0题", topicTotalOrderText, Color.BLACK,
				typeFace);
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(1755, 56, 125, 118),
				"小提示-1", R.drawable.topic_tips, tipsSpirit);
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(
				1783, 134, 67, 27), "", tipsSpiritText, Color.BLACK, null);
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(1606, 56, 125, 118),
				"小提示-2", R.drawable.topic_tips_a, tipsSpiritA);
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(
				1634, 134, 67, 27), "", tipsSpiritAText, Color.BLACK, null);
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(1457, 56, 125, 118),
				"小提示-3", R.drawable.topic_tips_i, tipsSpiritI);
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(
				1485, 134, 67, 27), "", tipsSpiritIText, Color.BLACK, null);
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(1318, 56, 125, 118),
				"小提示-4", R.drawable.topic_tips_v, tipsSpiritV);
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(
				1346, 134, 67, 27), "", tipsSpiritVText, Color.BLACK, null);
		// All four tip slots share onClick, which tells them apart by view id.
		tipsSpirit.setOnClickListener(this);
		tipsSpiritA.setOnClickListener(this);
		tipsSpiritV.setOnClickListener(this);
		tipsSpiritI.setOnClickListener(this);
		// The order of both lists is the slot order showTopic uses: the i-th tip of a topic goes
		// into the i-th image and caption.
		tipsSpiritList.add(tipsSpirit);
		tipsSpiritList.add(tipsSpiritA);
		tipsSpiritList.add(tipsSpiritI);
		tipsSpiritList.add(tipsSpiritV);
		tipsSpiritTextList.add(tipsSpiritText);
		tipsSpiritTextList.add(tipsSpiritAText);
		tipsSpiritTextList.add(tipsSpiritIText);
		tipsSpiritTextList.add(tipsSpiritVText);
		// A null tag marks an empty slot, which onClick ignores.
		tipsSpirit.setTag(null);
		tipsSpiritA.setTag(null);
		tipsSpiritV.setTag(null);
		tipsSpiritI.setTag(null);
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(10, 5, 68, 75), "账号图标",
				R.drawable.user_info_icon, userInfoIcon);
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(10, 5, 82, 65), "登记号图标",
				R.drawable.user_info_djh, userDjhIcon);
		ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(782, 1444, 484, 87),
				"下一题按钮", R.drawable.button_spirit_enable, buttonSpirit);
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(
				980, 1465, 150, 55), "下一题", buttonSpiritText, Color.WHITE,
				typeFace);
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(
				1890, 40, 145, 60), "", topicTime, Color.WHITE, null);
		topicTime.setBackgroundResource(R.drawable.time_bg);
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(
				100, 30, 643, 60), "", userDjh, Color.WHITE, typeFace);
		ViewAttributeUtils.setTextSpirit(ScreenResolutionUtils.getDesginRectF(
				100, 30, 643, 60), "", userInfo, Color.WHITE, typeFace);
		// The returned rects are kept for AnimalControl, created below.
		timerRectF = ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(1941, 105.5f, 43, 1297),
				"时间进度条", R.drawable.timer_bg, timerSpirit);
		timerRocketRectF = ViewAttributeUtils.setImageSpirit(
				ScreenResolutionUtils.getDesginRectF(1913, 1279, 115, 247),
				"火箭", R.drawable.timer_rocket, timerRocketSpirit);
		ViewAttributeUtils
				.setImageSpiritSize(ScreenResolutionUtils.getDesginRectF(0, 0,
						363, 287), "左下饰品", R.drawable.decoration_left_bottom,
						decorationLeftBottomSpirit, 2);
		ViewAttributeUtils
				.setImageSpiritSize(ScreenResolutionUtils.getDesginRectF(0, 0,
						286, 338), "右上饰品", R.drawable.decoration_right_top,
						decorationRightTopSpirit, 1);
		ViewAttributeUtils
				.setImageSpiritSize(ScreenResolutionUtils.getDesginRectF(0, 0,
						286, 338), "右上饰品", R.drawable.decoration_right_top,
						decorationRightTopSpirit, 1);
		ViewAttributeUtils.setChildFrameLayoutSpirit(
				ScreenResolutionUtils.getDesginRectF(0, 0, 297, 128),
				userInfoContent);
		ViewAttributeUtils.setChildFrameLayoutSpirit(
				ScreenResolutionUtils.getDesginRectF(350, 0, 297, 128),
				userDjhContent);
		// Needs timerRectF and timerRocketRectF, so it must come after the two setImageSpirit
		// calls above.
		animalControl = new AnimalControl(timerRocketSpirit, timerSpirit,
				timerRocketRectF, timerRectF);
		topicNowOrderText.setText("");
		topicTotalOrderText.setText("");
		topicOrderSpirit.setVisibility(View.INVISIBLE);
		shuzhiSpirit.setVisibility(View.INVISIBLE);
		timerSpirit.setVisibility(View.INVISIBLE);
		buttonSpirit.setVisibility(View.INVISIBLE);
		buttonSpiritText.setVisibility(View.INVISIBLE);
		timerRocketSpirit.setVisibility(View.INVISIBLE);
		userDjhContent.setVisibility(View.INVISIBLE);
		userInfoContent.setVisibility(View.INVISIBLE);
		tipsSpirit.setVisibility(View.INVISIBLE);
		topicTime.setVisibility(View.INVISIBLE);
		// Keeps one page on each side of the current topic alive in the pager.
		viewPager.setOffscreenPageLimit(1);
	}

	/**
	 * Advances only when the current topic has a selection; otherwise the click does nothing. The
	 * topic timer is removed first so topicTimeOut cannot also fire for the topic being left. Time
	 * spent is now minus topicStartTime. With 10 topics, index 9 is the last, so the answer is
	 * saved and the paper committed; for indexes 0 to 8 the index moves on and the next topic is
	 * shown.
	 */
	@OnClick(R.id.button_spirit)
	public void nextTopicClick(View view) {
		// 如果是当前试题的最后一题
		if (topicIndex == topicBeanList.size() - 1) {
			String slectedOptionIds = choiceTopicBean.getSelectedOptionIds();
			if (!TextUtils.isEmpty(slectedOptionIds)) {
				timerPresenter.removeTopicTimer();
				long duration = System.currentTimeMillis() - topicStartTime;
				saveTopicSubmit(duration);
				commitTestPaper();
			}
		} else {
			String slectedOptionIds = choiceTopicBean.getSelectedOptionIds();
			if (!TextUtils.isEmpty(slectedOptionIds)) {
				timerPresenter.removeTopicTimer();
				long duration = System.currentTimeMillis() - topicStartTime;
				saveTopicSubmit(duration);
				topicIndex++;
				showTopic(topicIndex);
			}
		}
	}

	/**
	 * 开始作答当前传进去题目
	 * 
	 * @param topicIndex
	 *            题目下标
	 */
	public void startDoTopic(int topicIndex) {
		// Builds a fresh adapter over the current topicBeanList on each call. When topicIndex
		// equals the list size the adapter is still set but no topic is shown.
		topicOrderSpirit.setVisibility(View.VISIBLE);
		timerSpirit.setVisibility(View.VISIBLE);
		buttonSpirit.setVisibility(View.VISIBLE);
		buttonSpiritText.setVisibility(View.VISIBLE);
		timerRocketSpirit.setVisibility(View.VISIBLE);
		userDjhContent.setVisibility(View.VISIBLE);
		userInfoContent.setVisibility(View.VISIBLE);
		shuzhiSpirit.setVisibility(View.VISIBLE);
		topicTime.setVisibility(View.VISIBLE);
		topicNowOrderText.setText("");
		topicTotalOrderText.setText("");
		FragmentManager fm = getSupportFragmentManager();
		mTopicViewPagerAdapter = new TopicViewPagerAdapter(fm, topicBeanList);
		viewPager.setAdapter(mTopicViewPagerAdapter);
		if (topicIndex != topicBeanList.size()) {
			LogUtil.v("startDoTopic");
			showTopic(topicIndex);
		}
	}

	/**
	 * Pages change only through setCurrentItem in showTopic, so the scroll callbacks have nothing
	 * to do.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * Handles tip-usage updates sent while a tip viewer is open. The matching answer record is
	 * found by the tip's topic id and then by tip id, and its count and duration are overwritten
	 * so the next save or commit carries them. Ids with no matching record change nothing.
	 */
	@Override
	public void onReceiver(Intent intent) {
		if (intent != null) {
			String action = CommonUtils.nullToString(intent.getAction());
			if (action.equals(ChangeTopicSubmitTipAction)) {
				Bundle extras = intent.getExtras();
				TopicTipSubmitBean ttsb = (TopicTipSubmitBean) extras
						.getSerializable("TopicTipSubmitBean");
				TopicSubmitBean tsb = getTopicSubmitBean(ttsb.getTopicId());
				if (tsb != null && ttsb != null) {
					TopicTipSubmitBean oldtsb = tsb.getTopicTipSubmitBean(ttsb
							.getId());
					if (oldtsb != null) {
						oldtsb.setLittleCount(ttsb.getLittleCount());
						oldtsb.setLittleDuration(ttsb.getLittleDuration());
					}
				}
			}
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	public void releaseResources() {
		// Stops both timers so neither callback fires after release; the null checks cover a
		// release before hideClick ran.
		if (timerPresenter != null) {
			timerPresenter.removeTopicTimer();
			timerPresenter.removeTestPaperTimer();
		}
		if (testPaperPrasePresenter != null) {
			testPaperPrasePresenter.releaseResources();
		}
		deleteFile();
	}

	/**
	 * 删除下载文件夹下所有文件
	 */
	private void deleteFile() {
		// Deleting runs on a new thread, so the file work does not hold up the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SDFileManager sdFileManager = getSDFileManager();
				sdFileManager.createFolder();
				CommonUtils.deleteFile(sdFileManager.getDownLoadPath());
			}
		}).start();
	}

	// 在当前的activity中注册广播
	private String[] broadcastReceiverAction = new String[] { ChangeTopicSubmitTipAction };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to exitApp instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 记录要从第几题开始作答 */
	private int topicIndex = 0;

	/**
	 * 保存当前所作答题目信息
	 * 
	 * @param duration
	 */
	private void saveTopicSubmit(long duration) {
		// Saves only while topicIndex is within the list and a topic is current. The current
		// page's fragment releases its resources, and the topic's selection and time are written
		// into its record. This assumes the record exists; getTopicSubmitBean returns null for an
		// unknown id.
		if (topicIndex >= 0 && topicIndex <= topicBeanList.size() - 1
				&& choiceTopicBean != null) {
			LogUtil.v("topicIndex:" + topicIndex);
			mTopicViewPagerAdapter.getItem(topicIndex).releaseResources();
			TopicSubmitBean mTopicSubmitBean = getTopicSubmitBean(choiceTopicBean
					.getId());
			mTopicSubmitBean.setSelectOptionIds(choiceTopicBean
					.getSelectedOptionIds());
			mTopicSubmitBean.setDuration(duration);
			Gson gson = new Gson();
			// The whole answer list is cached after every topic so an interrupted sitting can
			// resume. usedTime is wall time since startDoTestPaper; the paper's time left then,
			// less usedTime, is cached for the resumed paper timer.
			String jsonData = gson.toJson(topicSubmitList);
			long usedTime = System.currentTimeMillis() - thisDoTestStartTime;
			// For example, with 3,600,000 ms left at start and 600,000 ms used, 3,000,000 ms is
			// cached with the JSON.
			SchoolAdmissionPreferences.catchSchoolAdmission(this,
					userDao.getDjh(), userDao.getFilePath(), jsonData,
					testLeftTime - usedTime);
		}
	}

	/**
	 * 显示当前题目
	 * 
	 * @param topicIndex
	 *            当前题目位置
	 */
	private void showTopic(int topicIndex) {
		// The time text and all four tip slots are cleared first, so a topic with fewer tips
		// leaves no stale slot from the one before.
		LogUtil.v("showTopic");
		topicTime.setText("");
		for (int i = 0; i < 4; i++) {
			tipsSpiritList.get(i).setVisibility(View.INVISIBLE);
			tipsSpiritList.get(i).setTag(null);
			tipsSpiritTextList.get(i).setText("");
			tipsSpiritTextList.get(i).setVisibility(View.INVISIBLE);
		}
		// An index outside the list leaves the screen cleared and starts no timer.
		if (topicIndex >= 0 && topicIndex <= topicBeanList.size() - 1) {
			timerSpirit.setVisibility(View.INVISIBLE);
			timerRocketSpirit.setVisibility(View.INVISIBLE);
			// Zeroed while the topic is set up; topicTimeOneSecond then sees a huge elapsed time
			// and shows "00:00" until the real start is stored below.
			topicStartTime = 0;
			choiceTopicBean = topicBeanList.get(topicIndex);
			// Sets the next button's image from any selection the topic already holds.
			onTopicCheckState(choiceTopicBean);
			viewPager.setCurrentItem(topicIndex);
			topicNowOrderText.setText("第" + (topicIndex + 1) + "题");
			topicTotalOrderText.setText("/共" + topicBeanList.size() + "题");
			int i = 0;
			// Fills slots in tip order and has only four slots; the tag holds the tip bean that
			// onClick reads.
			for (ChoiceTopicTipBean ctt : choiceTopicBean
					.getChoiceTopicTipList()) {
				tipsSpiritTextList.get(i).setVisibility(View.VISIBLE);
				tipsSpiritList.get(i).setVisibility(View.VISIBLE);
				tipsSpiritList.get(i).setTag(
						choiceTopicBean.getChoiceTopicTipList().get(i));
				tipsSpiritList.get(i).setImageResource(
						choiceTopicBean.getChoiceTopicTipList().get(i)
								.getLittleIcon());
				tipsSpiritTextList.get(i).setText(ctt.getShowName());
				i++;
			}
			// Only the last topic relabels the button as submit.
			if (topicIndex == topicBeanList.size() - 1) {
				buttonSpiritText.setText("提交");
			}
			timerSpirit.setVisibility(View.VISIBLE);
			timerRocketSpirit.setVisibility(View.VISIBLE);
			// The animation is stopped and both images placed back at their design rects, so the
			// new countdown starts from the bar's full position.
			animalControl.stopAnimal(false);
			ViewAttributeUtils.setImageSpirit(ScreenResolutionUtils
					.getDesginRectF(1941, 105.5f, 43, 1297), "时间进度条",
					R.drawable.timer_bg, timerSpirit);
			ViewAttributeUtils.setImageSpirit(ScreenResolutionUtils
					.getDesginRectF(1913, 1279, 115, 247), "火箭",
					R.drawable.timer_rocket, timerRocketSpirit);
			topicTime.setText(CommonUtils.stringFormatterTime(choiceTopicBean
					.getDuration()));
			// Stored right before the animation and topic timer start, so the text countdown and
			// the timer measure from the same moment.
			topicStartTime = System.currentTimeMillis();
			animalControl.startAnimal(choiceTopicBean.getDuration());
			timerPresenter.addTopicTimer(choiceTopicBean.getId(),
					choiceTopicBean.getDuration());
			// 发送正在做的题目发生变化的广播
			Intent it = new Intent(ChangeTopicAction);
			sendBroadcast(it);
		}
	}

	/**
	 * 获得当前题的作答信息
	 * 
	 * @param id
	 * @return
	 */
	public TopicSubmitBean getTopicSubmitBean(String id) {
		// Linear search returning the first record whose id equals id, or null when none does.
		for (TopicSubmitBean tsb : topicSubmitList) {
			if (tsb.getId().equals(id)) {
				return tsb;
			}
		}
		return null;
	}

	/**
	 * 获取试卷做题总时间
	 * 
	 * @return
	 */
	public long getTestPaperDuration() {
		// Sums the stored time of every topic, answered or not; for example, 30,000 + 45,000 +
		// 60,000 ms gives 135,000. commitTestPaper sends this as the test time.
		long dura = 0;
		for (TopicSubmitBean tsb : topicSubmitList) {
			dura += tsb.getDuration();
		}
		return dura;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 27, the download screen, is handled; any result other than RESULT_OK closes
		// this activity.
		switch (requestCode) {
		case 27:
			if (resultCode == RESULT_OK) {
				relativePath = data.getExtras().getString("relativePath");
				// The folder is also stored on the application so other screens can read it.
				XDDApplication.getInstance().setRelativePath(relativePath);
				// One host value shows rootView and waits for the hide click; another hides it and
				// loads the paper at once through hideClick.
				if (GetWebData.ApplicationHttpHostHeader == "http://show.admission.example/ssa/") {
					rootView.setVisibility(View.VISIBLE);

				} else if (GetWebData.ApplicationHttpHostHeader == "https://192.168.0.2/ssa/") {
					rootView.setVisibility(View.INVISIBLE);
					hideClick(null);
				}

			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}

	@OnClick(R.id.hide)
	public void hideClick(View sv) {
		// Creates the presenters and starts parsing; the result arrives in startDoTestPaper or
		// testPaperDataError.
		rootView.setVisibility(View.GONE);
		showProgressDialog(this, "正在加载试题...");
		String examinationPath = relativePath + "/.examination.txt";
		testPaperPrasePresenter = new TestPaperPrasePresenter(this, userDao,
				examinationPath);
		// The timer presenter must exist before parsing completes, since startDoTestPaper and
		// showTopic use it.
		timerPresenter = new TimerPresenter(MainActivity.this);
		// The listener is set before praseTestPaperConfig so the result callback has a target.
		testPaperPrasePresenter
				.setTestPaperPrasePresenterListener(MainActivity.this);
		testPaperPrasePresenter.praseTestPaperConfig(relativePath,
				examinationPath);
	}

	@Override
	public void onTopicCheckState(ChoiceTopicBean choiceTopicBean) {
		// An empty selection shows the enabled-style image, and nextTopicClick also ignores clicks
		// in that case.
		if (TextUtils.isEmpty(choiceTopicBean.getSelectedOptionIds())) {
			buttonSpirit.setImageResource(R.drawable.button_spirit_enable);
		} else {
			buttonSpirit.setImageResource(R.drawable.button_spirit);
		}
	}

	/**
	 * 提交试卷的操作类
	 */
	private TestPaperCommitEntry testPaperCommitEntry;

	/**
	 * The commit helper is created on first use and reused. The progress dialog shown here is
	 * dismissed in onTestPaperCommitEntry.
	 */
	private void commitTestPaper(String djh, String jtzh, String testCode,
			long testTime, String array) {
		if (testPaperCommitEntry == null) {
			testPaperCommitEntry = new TestPaperCommitEntry(this, this);
		}
		showProgressDialog(this, "试卷提交中...");
		testPaperCommitEntry.commitTestPaper(djh, jtzh, testCode, testTime,
				array);
	}

	@Override
	public void onTestPaperCommitEntry(String result, String msg) {
		dismissProgressDialog();
		CommonUtils.showShortToast(this, msg);
		// Only result "0" counts as success; then both caches are cleared (empty data, -1 time)
		// and the finish screen opens. Any other result just shows the message and leaves the
		// caches holding the answers.
		if (result.equals("0")) {
			// 答题结束并提交到服务器成功，清空偏好设置
			SchoolAdmissionPreferences.catchSchoolAdmission(this,
					userDao.getDjh(), userDao.getFilePath(), "", -1);
			SchoolAdmissionTestPaperPreferences.catchSchoolAdmission(this,
					userDao.getDjh(), userDao.getFilePath(), "");
			openActivity(TestPaperFinishActivity.class);
			finish();
		}
	}

	private void commitTestPaper() {
		// The paper's timer stops, so it cannot commit the paper again while this commit runs.
		timerPresenter.removeTestPaperTimer();
		// The countdown widgets are hidden and the animation stopped.
		topicTime.setVisibility(View.INVISIBLE);
		timerSpirit.setVisibility(View.INVISIBLE);
		timerRocketSpirit.setVisibility(View.INVISIBLE);
		covering.setVisibility(View.VISIBLE);
		animalControl.stopAnimal(false);
		// The numeric tip count and duration are copied into the string fields before serialising,
		// so the JSON carries the tip usage.
		for (TopicSubmitBean tsb : topicSubmitList) {
			List<TopicTipSubmitBean> ttsbList = tsb.getTopicTipSubmit();
			for (TopicTipSubmitBean ttsb : ttsbList) {
				ttsb.setLittleTipCount(ttsb.getLittleCount() + "");
				ttsb.setLittleTipDuration(ttsb.getLittleDuration() + "");
			}
		}
		Gson gson = new Gson();
		String msg = gson.toJson(topicSubmitList);
		String djh = userDao.getDjh();
		String jtzh = userDao.getJtzh();
		String testCode = userDao.getTestPaperBean().getId();
		LogUtil.v("msg", msg);
		long testDura = getTestPaperDuration();
		commitTestPaper(djh, jtzh, testCode, testDura, msg);
	}

	@Override
	public void onClick(View v) {
		// Only the four tip slots are handled. A null tag means the slot has no tip for this topic
		// and the click is ignored.
		switch (v.getId()) {
		case R.id.tips_spirit:
		case R.id.tips_spirit_i:
		case R.id.tips_spirit_v:
		case R.id.tips_spirit_a:
			Object obj = v.getTag();
			if (obj != null) {
				ChoiceTopicTipBean ctt = null;
				if (obj instanceof ChoiceTopicTipBean) {
					ctt = (ChoiceTopicTipBean) obj;
				}
				// The tip's answer record comes from the current topic's record, matched by the
				// tip's id.
				TopicSubmitBean tsb = getTopicSubmitBean(choiceTopicBean
						.getId());
				TopicTipSubmitBean ttsb = tsb.getTopicTipSubmitBean(ctt.getId());
				dealTopicTips(ttsb, ctt);
			}
			break;
		}
	}

	/**
	 * 处理具体提示事件
	 * 
	 * @param topicTipSubmitBean
	 * @param choiceTopicTipBean
	 */
	private void dealTopicTips(TopicTipSubmitBean topicTipSubmitBean,
			ChoiceTopicTipBean choiceTopicTipBean) {
		// The type code picks the viewer: "t" text, "i" image, "v" video, "a" audio. Each bundle
		// carries the topic and the tip's answer record together with the tip content. Any other
		// code opens nothing.
		if (choiceTopicTipBean != null && topicTipSubmitBean != null) {
			Bundle bundle = new Bundle();
			if (choiceTopicTipBean.getType().equals("t")) {
				// 文本
				bundle.putSerializable("ChoiceTopicBean", choiceTopicBean);
				bundle.putSerializable("TopicTipSubmitBean", topicTipSubmitBean);
				bundle.putString("txt", choiceTopicTipBean.getLittleTip());
				openActivity(TopicTipActivity.class, bundle);
			} else if (choiceTopicTipBean.getType().equals("i")) {
				// 图片
				bundle.putSerializable("ChoiceTopicBean", choiceTopicBean);
				bundle.putSerializable("TopicTipSubmitBean", topicTipSubmitBean);
				ArrayList<AttachBean> filePathList = new ArrayList<AttachBean>();
				filePathList.add(new AttachBean(
						choiceTopicTipBean.getLittleTip(), "image"));
				bundle.putSerializable("filePathList", filePathList);
				openActivity(BrowseImageFileActivity.class, bundle);
			} else if (choiceTopicTipBean.getType().equals("v")) {
				// 视频
				bundle.putSerializable("ChoiceTopicBean", choiceTopicBean);
				bundle.putSerializable("TopicTipSubmitBean", topicTipSubmitBean);
				bundle.putString("VideoPath", choiceTopicTipBean.getLittleTip());
				openActivity(PlayVideoActivity.class, bundle);
			} else if (choiceTopicTipBean.getType().equals("a")) {
				// 音频
				bundle.putSerializable("ChoiceTopicBean", choiceTopicBean);
				bundle.putSerializable("TopicTipSubmitBean", topicTipSubmitBean);
				bundle.putString("url", choiceTopicTipBean.getLittleTip());
				openActivity(TopicAudioTipActivity.class, bundle);
			}
		}
	}

	/**
	 * 试卷总时间已到，自动提交试卷
	 */
	@Override
	public void testTimeOut() {
		// The topic timer is stopped too, so it cannot advance topics while the paper is
		// committing. A selection on the current topic is saved first.
		timerPresenter.removeTopicTimer();
		timerPresenter.removeTestPaperTimer();
		if (choiceTopicBean != null && !TextUtils.isEmpty(choiceTopicBean.getSelectedOptionIds())) {
			saveTopicSubmit(System.currentTimeMillis() - topicStartTime);
		}
		// The paper is committed even when the current topic has no selection; its record keeps
		// whatever it held before.
		commitTestPaper();
	}

	/**
	 * 当前题目作答时间已到，自动切换到下一题
	 */
	@Override
	public void topicTimeOut(String topicId) {
		// The full allotted duration is recorded, not the elapsed time, and the topic is saved
		// whether or not anything was selected.
		timerPresenter.removeTopicTimer();
		saveTopicSubmit(choiceTopicBean.getDuration());
		topicIndex++;
		// With 10 topics, a timeout on index 9 makes topicIndex 10, which equals the size, so the
		// countdown widgets are hidden and the paper is committed; otherwise the next topic is
		// shown.
		if (topicIndex == topicBeanList.size()) {
			buttonSpiritText.setText("提交");
			buttonSpirit.setImageResource(R.drawable.button_spirit);
			timerSpirit.setVisibility(View.INVISIBLE);
			timerRocketSpirit.setVisibility(View.INVISIBLE);
			topicTime.setVisibility(View.INVISIBLE);
			commitTestPaper();
		} else {
			LogUtil.v("时间到切换题目");
			showTopic(topicIndex);
		}
	}

	/**
	 * 当前时间总时间变化回调
	 */
	@Override
	public void topicTimeOneSecond() {
		// Remaining time is the topic's duration minus the time since topicStartTime, shown as
		// "00:00" once it reaches zero; for example, 60,000 minus 15,000 elapsed shows 45,000
		// formatted.
		if (choiceTopicBean != null) {
			long dura = choiceTopicBean.getDuration();
			long doDura = System.currentTimeMillis() - topicStartTime;
			dura -= doDura;
			if (dura <= 0) {
				topicTime.setText("00:00");
			} else {
				topicTime.setText(CommonUtils.stringFormatterTime(dura));
			}
		}
	}

	/**
	 * 开始答卷
	 * 
	 * @param topicBeanList
	 *            所有题目
	 * @param topicSubmitList
	 *            所有题目作答信息
	 * @param startTopicIndex
	 *            开始题目编号
	 * @param leftTime
	 *            还剩余时间
	 */
	@Override
	public void startDoTestPaper(List<ChoiceTopicBean> topicBeanList,
			List<TopicSubmitBean> topicSubmitList, int startTopicIndex,
			long leftTime) {
		// Both lists passed in replace the ones held here, and later saves and commits use the new
		// ones.
		dismissProgressDialog();
		this.topicBeanList = topicBeanList;
		this.topicSubmitList = topicSubmitList;
		// 如果是断点续做，从偏好设置中获取剩余时间，否则使用传入的leftTime
		if (startTopicIndex == -1) {
			topicIndex = 0;
			startDoTopic(topicIndex);
		} else {
			leftTime = SchoolAdmissionPreferences.getTestLeftTime(this);
			// startTopicIndex is the last answered topic: all answered commits, else the next one
			// follows.
			if (startTopicIndex == topicBeanList.size() - 1) {
				commitTestPaper();
				// No paper timer starts, so its running out cannot commit the paper again.
				return;
			} else {
				// Negative values other than -1 restart at topic 0.
				if (startTopicIndex < 0) {
					topicIndex = 0;
				} else {
					topicIndex = startTopicIndex + 1;
				}
				startDoTopic(topicIndex);
			}
		}
		// Recorded after the first topic is shown, so the first save measures used time from here.
		thisDoTestStartTime = System.currentTimeMillis();
		testLeftTime = leftTime;
		timerPresenter.addTestPaperTimer(leftTime);
	}

	/**
	 * 试卷数据有错误
	 */
	@Override
	public void testPaperDataError(String msg) {
		// A paper that cannot be parsed shows the message and closes this screen.
		CommonUtils.showShortToast(this, msg);
		finish();
	}
}
