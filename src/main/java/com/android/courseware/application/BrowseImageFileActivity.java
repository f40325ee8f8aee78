/*
 * A paged image viewer. It reads a list of AttachBean objects and a start index from the intent
 * extras, feeds them to a ViewPager adapter, and keeps an "n/total" label in step with the
 * selected page. A tap on a photo or the back key finishes the screen with RESULT_OK, and a
 * "changeTopicAction" broadcast closes it. When both a ChoiceTopicBean and a TopicTipSubmitBean
 * are passed, the time spent on the screen is added to the tip bean in releaseResources, and the
 * bean is broadcast as "changeTopicSubmitTipAction".
 */
package com.android.courseware.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cloud.classroom.pad.adapter.ViewPageImageAdapter;
import com.cloud.classroom.pad.bean.AttachBean;
import com.cloud.classroom.pad.bean.ChoiceTopicBean;
import com.cloud.classroom.pad.bean.TopicSubmitBean;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;
import com.cyrevel.pad.schooladmission.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览
 * 
 */
public class BrowseImageFileActivity extends BaseActivity {

	/**
	 * Extra key for the serialized ArrayList<AttachBean> of images to show.
	 */
	public static final String filePathList = "filePathList";
	/**
	 * Extra key for the zero-based first page, read only when the list key is also present.
	 */
	public static final String initImageBrowsePosition = "initImageBrowsePosition";
	/**
	 * Starts empty, so without the list extra the adapter gets no images and the label reads
	 * "1/0".
	 */
	private ArrayList<AttachBean> filePathLists = new ArrayList<AttachBean>();
	private ViewPageImageAdapter mViewPageImageAdapter;
	private ViewPager mViewpager;
	private TextView mIndicationPoint;
	private int initPosition = 0;
	public static final int ActivityResult = 18;
	/**
	 * Actions handed to registBaseReceiver; onReceiver finishes the screen on this one.
	 */
	private String[] broadcastReceiverAction = { "changeTopicAction" };
	private ChoiceTopicBean choiceTopicBean;
	private TopicSubmitBean.TopicTipSubmitBean topicTipSubmitBean;
	/**
	 * Milliseconds captured when both tip beans arrive; releaseResources uses it only when both
	 * beans are set.
	 */
	private long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_image_file);
		registBaseReceiver(broadcastReceiverAction, false, false);
		// Must run before initView, because the adapter is built from filePathLists, which this
		// call replaces.
		getBundleExtras();
		initView();
	}

	private void initView() {
		mIndicationPoint = (TextView) findViewById(R.id.indication);
		mViewpager = (ViewPager) findViewById(R.id.image_viepager);
		mViewPageImageAdapter = new ViewPageImageAdapter(this, filePathLists);
		mViewpager.setAdapter(mViewPageImageAdapter);
		mViewpager.setCurrentItem(initPosition);
		// The label is one-based: initPosition 2 with 5 images shows "3/5".
		mIndicationPoint.setText((initPosition + 1) + "/" + filePathLists.size());

		mViewPageImageAdapter.setListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				setActivityResult();

			}
		});

		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mIndicationPoint.setText((position + 1) + "/" + filePathLists.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@SuppressWarnings("unchecked")
	private void getBundleExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(filePathList)) {
			filePathLists = (ArrayList<AttachBean>) bundle.getSerializable(filePathList);
			// getInt yields 0 when the key is absent, so the first image opens.
			initPosition = bundle.getInt(initImageBrowsePosition);
		}

		// Both keys are required; if either is missing, neither bean is read and no viewing time
		// is tracked.
		if (bundle != null && bundle.containsKey("ChoiceTopicBean") && bundle.containsKey("TopicTipSubmitBean")) {
			choiceTopicBean = (ChoiceTopicBean) bundle.getSerializable("ChoiceTopicBean");
			topicTipSubmitBean = (TopicSubmitBean.TopicTipSubmitBean) bundle.getSerializable("TopicTipSubmitBean");
			startTime = System.currentTimeMillis();
		}
	}

	/**
	 * Shared by the photo tap and the back key; it returns RESULT_OK with an Intent whose extras
	 * bundle is empty.
	 */
	private void setActivityResult() {
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		setResult(BrowseImageFileActivity.RESULT_OK, it);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the caller gets RESULT_OK instead of the default RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setActivityResult();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReceiver(Intent intent) {
		if (intent != null) {
			String action = CommonUtils.nullToString(intent.getAction());
			if (action.equals("changeTopicAction")) {
				this.finish();
			}
		}
	}

	@Override
	public void releaseResources() {
		// Example: count 2 and duration 4000 ms, with the screen open for 1500 ms, are broadcast
		// as count 3 and duration 5500.
		if (choiceTopicBean != null && topicTipSubmitBean != null) {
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
}
