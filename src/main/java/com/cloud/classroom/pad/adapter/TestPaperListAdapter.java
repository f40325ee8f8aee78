/*
 * Backs a list of plain text rows, one TextView each, filled either from test paper titles or from
 * IP config names; each setter replaces the whole list and refreshes the view.
 */
package com.cloud.classroom.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cloud.classroom.pad.bean.IPConfigBean;
import com.cloud.classroom.pad.bean.TestPaperBean;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.pad.schooladmission.R;

import java.util.ArrayList;
import java.util.List;

public class TestPaperListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> datalist = new ArrayList<>();
	public CompoundButton.OnCheckedChangeListener listener;
	
	public int index=-1;
	
	private class ItemViewHolder{
		public TextView text;
	}
	
	public TestPaperListAdapter(Context mContext) {
		super();
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public String getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since rows are plain strings with no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its TextView kept in a holder stored as the row's tag; a
		// reused row gets the holder back from the tag, so findViewById runs once per row view.
		ItemViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_testpaper_list_item_layout, null);
			viewHolder = new ItemViewHolder();
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.adapter_testpaper_list_item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		viewHolder.text.setText(CommonUtils.nullToString(datalist.get(position)));
		return convertView;
	}

	/**
	 * Copies only the titles, in list order; the old rows are cleared first, so an empty list
	 * empties the adapter.
	 */
	public void setDatalist(List<TestPaperBean> datalist) {
		this.datalist.clear();
		for(TestPaperBean mTestPaperBean:datalist){
			this.datalist.add(mTestPaperBean.getTitle());
		}
		notifyDataSetChanged();
	}
	
	public void setIPConfigDatalist(List<IPConfigBean> datalist) {
		this.datalist.clear();
		for(IPConfigBean mIPConfigBean:datalist){
			this.datalist.add(mIPConfigBean.getIpName());
		}
		notifyDataSetChanged();
	}
}
