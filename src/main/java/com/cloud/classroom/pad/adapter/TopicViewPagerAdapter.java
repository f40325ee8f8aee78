/*
 * Feeds one ChoiceTopicFragment per topic bean to a ViewPager, with pages indexed by position in a
 * list the caller passes in. getItemPosition reports every page as changed, so
 * notifyDataSetChanged rebuilds all pages. instantiateItem pushes the current bean into whichever
 * fragment the base class returns. destroyItem removes the fragment through its own manager and
 * then lets the base class save its state.
 */
package com.cloud.classroom.pad.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.cloud.classroom.pad.bean.ChoiceTopicBean;
import com.cloud.classroom.pad.fragments.ChoiceTopicFragment;

import java.util.ArrayList;
import java.util.List;

public class TopicViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<ChoiceTopicBean> mTopicBeanList = new ArrayList<ChoiceTopicBean>();

	private FragmentManager fm;

	public TopicViewPagerAdapter(FragmentManager fm, List<ChoiceTopicBean> mTopicBeanList) {
		super(fm);
		this.fm = fm;
		// The caller's list is held by reference, so later changes to it show up in getCount and
		// getItem; the empty list from the field initializer is discarded here.
		this.mTopicBeanList = mTopicBeanList;
	}

	@Override
	public ChoiceTopicFragment getItem(int pos) {
		ChoiceTopicBean topicBean = mTopicBeanList.get(pos);
		return ChoiceTopicFragment.newInstance(topicBean);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate each page on notifyDataSetChanged
		// instead of keeping existing fragments.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mTopicBeanList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class can return a fragment restored from saved state that was built for an
		// older bean, so the bean at this position is pushed in again on every call.
		ChoiceTopicFragment fragment = (ChoiceTopicFragment) super.instantiateItem(container, position);
		ChoiceTopicBean mTopicBean = mTopicBeanList.get(position);
		fragment.switchTopicBean(mTopicBean);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		FragmentManager manager = ((Fragment) object).getFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.remove((Fragment) object);
		trans.commitAllowingStateLoss();

		super.destroyItem(container, position, object);

	}

}
