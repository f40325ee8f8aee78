/*
 * Drop-down list of IP configuration entries anchored under a view. show builds the PopupWindow
 * and its list on first use, hands the entries to the adapter and opens the popup. Picking a row
 * closes the popup and passes the matching bean to the listener, while the cancel button or a tap
 * on the root view only close it. dismiss discards the PopupWindow, so the next show builds a new
 * one, with a new adapter, over the same inflated root view.
 */
package com.cloud.classroom.pad.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cloud.classroom.pad.adapter.TestPaperListAdapter;
import com.cloud.classroom.pad.bean.IPConfigBean;
import com.cyrevel.math.utils.ScreenResolutionUtils;
import com.cyrevel.pad.schooladmission.R;

import java.util.ArrayList;
import java.util.List;

public class IPConfigListPopuWindow implements AdapterView.OnItemClickListener, View.OnClickListener{
	private Activity activity;
	private LayoutInflater inflater;
	private TestPaperListAdapter testPaperListAdapter;
	private View rootView;
	
	/**
	 * Kept in step with the adapter by show, so onItemClick can map a row position back to its
	 * entry.
	 */
	private List<IPConfigBean> datalist=new ArrayList<IPConfigBean>();
	private ListView mListView;
	private PopupWindow popupWindow;
	private Button alertCancel; 
	private OnIPConfigItemClickListener listener;
	
	public IPConfigListPopuWindow(Activity activity,OnIPConfigItemClickListener listener){
		this.activity = activity;
		this.listener = listener;
		inflater = LayoutInflater.from(activity);
		// Inflated once per instance and reused by every PopupWindow built later.
		rootView = inflater.inflate(R.layout.testpaper_text_list, null);
	}
	
	public void show(View view,List<IPConfigBean> list){	
		if(popupWindow==null){
			initPupWindow(view);
			initView();
		}
		// Stored by reference, not copied, so the caller's list is what positions index into.
		datalist=list;
		testPaperListAdapter.setIPConfigDatalist(list);
		popupWindow.showAsDropDown(view,0, ScreenResolutionUtils.dip2px(5F));
	}
	
	private PopupWindow.OnDismissListener mOnDismissListener;  
	public void initPupWindow(View view){
		int[] position=new int[2];
		view.getLocationOnScreen(position);
		// Height is three quarters of the screen space between the anchor's top edge and the
		// bottom, less a 5 dp gap. Example: screen height 800 px, 5 dp as 10 px and anchor top at
		// 200 px give round((800 - 10 - 200) * 0.75) = 443 px.
		int height=Math.round((ScreenResolutionUtils.getDisplayMetricsHeight()-ScreenResolutionUtils.dip2px(5F)-position[1])*0.75F);
		// The popup is as wide as the anchor view.
		popupWindow = new PopupWindow(rootView,view.getWidth(),height);
		if(mOnDismissListener!=null){
			popupWindow.setOnDismissListener(mOnDismissListener);
		}
		// Fully transparent, so the popup adds no visible background of its own; with
		// outside-touchable and focusable set below, touches outside the popup close it.
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update(); 
		popupWindow.setTouchable(true);  
		popupWindow.setFocusable(true);
	}

	public void dismiss(){
		if(popupWindow!=null){
			popupWindow.dismiss();
			popupWindow=null;
		}
	}
	
	private void initView(){
		mListView = (ListView)rootView.findViewById(R.id.discipline_list);
		alertCancel = (Button)rootView.findViewById(R.id.alert_cancel); 
		testPaperListAdapter = new TestPaperListAdapter(activity);
		mListView.setAdapter(testPaperListAdapter);
		mListView.setOnItemClickListener(this);
		alertCancel.setOnClickListener(this);
		alertCancel.setText("取消");
		rootView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.alert_cancel:
			dismiss();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// dismiss leaves datalist as it is, so the position still indexes the list given to the
		// last show.
		dismiss();
		IPConfigBean iPConfigBean=datalist.get(position);
		if(listener!=null){
			listener.onIPConfigListItemClick(iPConfigBean);
		}
	}
	
	public interface OnIPConfigItemClickListener{
		void onIPConfigListItemClick(IPConfigBean bean);
	}
}
