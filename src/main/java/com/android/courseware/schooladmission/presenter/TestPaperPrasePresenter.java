/*
 * Turns an encrypted test-paper file into the ordered topic list and blank answer list that a test
 * screen starts from. praseTestPaperConfig decrypts and parses on a worker thread, which fills
 * topicBeanList, topicSubmitList and testDuration, caches the topic order for a first sitting,
 * then posts startDoTestPaper or testPaperError to mHandler. handleMessage runs on the thread that
 * built the presenter; for startDoTestPaper it lets startTestPaper swap in a saved session before
 * handing both lists, the resume index and the duration to the listener. The listener must be set
 * before the worker posts, or the result is dropped.
 */
package com.android.courseware.schooladmission.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cloud.classroom.pad.bean.ChoiceOptionBean;
import com.cloud.classroom.pad.bean.ChoiceTopicBean;
import com.cloud.classroom.pad.bean.TopicSubmitBean;
import com.cloud.classroom.pad.bean.UserDao;
import com.cloud.classroom.pad.sharedpreferences.SchoolAdmissionPreferences;
import com.cloud.classroom.pad.sharedpreferences.SchoolAdmissionTestPaperPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrevel.math.utils.AESUtils;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.RandomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class TestPaperPrasePresenter implements Handler.Callback {
	private UserDao userDao;
	private Activity activity;
	private TestPaperPrasePresenterListener testPaperPrasePresenterListener;
	private String relativePath = "";
	private List<ChoiceTopicBean> topicBeanList = new ArrayList<ChoiceTopicBean>();
	private List<TopicSubmitBean> topicSubmitList = new ArrayList<TopicSubmitBean>();
	private long testDuration = 0;

	public TestPaperPrasePresenter(Activity activity, UserDao userDao, String relativePath) {
		this.userDao = userDao;
		this.activity = activity;
		this.relativePath = relativePath;
	}

	/**
	 * readTxtFile is the encrypted text; a decrypt or parse exception is only printed, and the
	 * code then reports an error if topicBeanList is still empty.
	 */
	public void praseTestPaperConfig(final String relativePath, final String readTxtFile) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String praseJsonString = AESUtils.decrypt(readTxtFile);
					parseTopicJson(praseJsonString);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Gson gson = new Gson();
				String topicStr = gson.toJson(topicBeanList);

				// A first sitting caches its topic order, even an empty list after a failed parse. A
				// resumed sitting (answers saved) keeps the order that was cached when it was first given.
				if (SchoolAdmissionPreferences.getSchoolAdmission(activity, userDao.getDjh(), userDao.getFilePath()).isEmpty()) {
					SchoolAdmissionTestPaperPreferences.catchSchoolAdmission(activity, userDao.getDjh(),
							userDao.getFilePath(), topicStr);
				}

				if (topicBeanList.size() == 0) {
					mHandler.sendEmptyMessage(testPaperError);
				} else {
					Message message = new Message();
					message.what = startDoTestPaper;
					message.obj = 0;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Fills topicSubmitList with one answer record per topic in file order, deletes the file at
	 * the constructor's relativePath, then stores the topics in the order orderType asks for; a
	 * JSON error before the delete leaves the file in place.
	 */
	private void parseTopicJson(String readTxtFile) throws Exception {
		JSONObject jsonObject = new JSONObject(readTxtFile);
		String resultCode = jsonObject.optString("resultCode");
		String message = jsonObject.optString("message");
		int orderType = jsonObject.optInt("orderType");
		int regionStar = jsonObject.optInt("regionStar");
		double testDurationDouble = jsonObject.optDouble("totalDuration");

		// totalDuration is in minutes: 1.5 gives 1.5*60*1000 = 90000 ms, and a missing key gives
		// NaN, which the cast turns into 0.
		testDuration = (long) (testDurationDouble * 60 * 1000);

		int regionEnd = jsonObject.optInt("regionEnd");
		String topicArray = jsonObject.optString("topicArray");

		Gson gson = new Gson();
		// This local list shadows the field, which is written only at the end by the orderType
		// branch.
		List<ChoiceTopicBean> topicBeanList = gson.fromJson(topicArray, new TypeToken<List<ChoiceTopicBean>>() {
		}.getType());

		topicSubmitList.clear();
		for (ChoiceTopicBean choiceTopicBean : topicBeanList) {
			choiceTopicBean.initChoiceOptionBeanPlayNum(choiceTopicBean.getPlayNum());
			TopicSubmitBean topicSubmitBean = new TopicSubmitBean(choiceTopicBean.getId());
			topicSubmitBean.initTopicTipSubmit(choiceTopicBean.getChoiceTopicTipList());
			topicSubmitList.add(topicSubmitBean);
		}

		CommonUtils.deleteFile(relativePath);

		if (orderType == 0) {
			this.topicBeanList.clear();
			this.topicBeanList.addAll(topicBeanList);
		} else {
			randomTopicOrder(topicBeanList, orderType, regionStar, regionEnd);
		}
	}

	/**
	 * Each branch sets order values on topics or options and sorts by them; any other orderType,
	 * or type 3 with regionStar not below regionEnd, leaves this.topicBeanList unchanged.
	 */
	private void randomTopicOrder(List<ChoiceTopicBean> topicBeanList, int orderType, int regionStar, int regionEnd) {
		if (orderType == 1) {
			// 随机题目顺序
			List<Integer> randomRangeList = RandomUtil.getRandomRangeList(0, topicBeanList.size());
			int i = 0;
			for (Integer order : randomRangeList) {
				// The i-th topic in file order takes the i-th random value as its order, so the
				// random list must be no longer than the topic list.
				topicBeanList.get(i++).setOrder(order);
			}

			sortTopicNumber(topicBeanList);
			this.topicBeanList.clear();
			this.topicBeanList.addAll(topicBeanList);

		}
		if (orderType == 2) {
			// 随机选项顺序
			for (ChoiceTopicBean choiceTopicBean : topicBeanList) {
				List<Integer> randomRangeList = RandomUtil.getRandomRangeList(0, choiceTopicBean.getTopicOptionList()
						.size());
				int i = 0;
				for (Integer order : randomRangeList) {
					choiceTopicBean.getTopicOptionList().get(i++).setOrder(order);
				}
				choiceTopicBean.sortTopicOption();
			}

			this.topicBeanList.clear();
			this.topicBeanList.addAll(topicBeanList);

		}
		// Only indices regionStar to regionEnd inclusive are shuffled: with 7 topics, regionStar 2
		// and regionEnd 4, topics 0-1 stay first, 2-4 get orders from getRandomRangeList(2, 5),
		// and 5-6 stay last.
		if (orderType == 3 && regionStar < regionEnd) {
			this.topicBeanList.clear();
			// 区域随机题目顺序
			ArrayList<ChoiceTopicBean> startTopicBeanList = new ArrayList<ChoiceTopicBean>();
			ArrayList<ChoiceTopicBean> middleTopicBeanList = new ArrayList<ChoiceTopicBean>();
			ArrayList<ChoiceTopicBean> endTopicBeanList = new ArrayList<ChoiceTopicBean>();
			int i = 0;
			for (ChoiceTopicBean choiceTopicBean : topicBeanList) {
				if (i < regionStar) {
					choiceTopicBean.setOrder(-1);
					startTopicBeanList.add(choiceTopicBean);
				} else if (i >= regionStar && i <= regionEnd) {
					middleTopicBeanList.add(choiceTopicBean);
				} else {
					if (i > regionEnd) {
						endTopicBeanList.add(choiceTopicBean);
						choiceTopicBean.setOrder(topicBeanList.size() + 100);
					}
				}
				i++;
			}
			List<Integer> randomRangeList = RandomUtil.getRandomRangeList(regionStar, regionEnd + 1);
			int j = 0;
			for (Integer order : randomRangeList) {
				middleTopicBeanList.get(j++).setOrder(order);
			}
			sortTopicNumber(middleTopicBeanList);

			// Appending the three lists, rather than sorting them together, keeps the fixed topics
			// in place.
			this.topicBeanList.addAll(startTopicBeanList);
			this.topicBeanList.addAll(middleTopicBeanList);
			this.topicBeanList.addAll(endTopicBeanList);

		}
	}

	private int startTopicIndex = 0;
	private final int startDoTestPaper = 11;
	private final int testPaperError = 12;

	private Handler mHandler = new Handler(this);

	/**
	 * Restores a resumed sitting only when both saved answers and a cached topic order exist,
	 * replacing the freshly parsed lists. The index starts at -1 and rises once per answer marked
	 * done, so three done answers give 2 and a fresh sitting gives -1.
	 */
	private int startTestPaper() {
		int topicIndex = -1;
		List<TopicSubmitBean> topicSubmitList = SchoolAdmissionPreferences.getSchoolAdmission(activity,
				userDao.getDjh(), userDao.getFilePath());

		if (topicSubmitList.size() != 0) {
			List<ChoiceTopicBean> choiceTopicBeanList = SchoolAdmissionTestPaperPreferences.getSchoolAdmission(activity,
					userDao.getDjh(), userDao.getFilePath());
			if(choiceTopicBeanList.size()!=0){
				for (TopicSubmitBean topicSubmitBean : topicSubmitList) {
					if (topicSubmitBean.isDone()) {
						topicIndex++;
					}
				}
				
				this.topicSubmitList.clear();
				topicBeanList.clear();
				this.topicSubmitList.addAll(topicSubmitList);
				topicBeanList.addAll(choiceTopicBeanList);
				
			}
		}
		return topicIndex;
	}

	public void releaseResources() {
		// Drops pending messages so the listener is not called after the screen goes away.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case startDoTestPaper:
			startTopicIndex = startTestPaper();
			//考试开始
			if (testPaperPrasePresenterListener != null) {
				testPaperPrasePresenterListener.startDoTestPaper(topicBeanList, topicSubmitList, startTopicIndex, testDuration);
			}
			break;
		case testPaperError:
			if (testPaperPrasePresenterListener != null) {
				testPaperPrasePresenterListener.testPaperDataError("题目数据异常");
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	public void sortTopicNumber(List<ChoiceTopicBean> topicBeanList) {
		Comparator<ChoiceTopicBean> comparator = new Comparator<ChoiceTopicBean>() {

			@Override
			public int compare(ChoiceTopicBean topic1, ChoiceTopicBean topic2) {

				return topic1.getOrder() - topic2.getOrder();
			}
		};
		Collections.sort(topicBeanList, comparator);

	}

	public void setTestPaperPrasePresenterListener(TestPaperPrasePresenterListener testPaperPrasePresenterListener) {
		this.testPaperPrasePresenterListener = testPaperPrasePresenterListener;
	}

	public interface TestPaperPrasePresenterListener {
		public void startDoTestPaper(List<ChoiceTopicBean> topicBeanList, List<TopicSubmitBean> topicSubmitList,
									 int index, long duration);

		public void testPaperDataError(String errorText);
	}
}
