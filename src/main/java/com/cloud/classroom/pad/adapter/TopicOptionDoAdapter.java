/*
 * Lists the options of one choice question, with a separate row layout for text, image, video and
 * audio options chosen from each option's type code. Tapping an option's number changes its check
 * state under single- or multiple-choice rules and notifies the audio listener. Audio rows
 * register their play button and seek bar in two maps keyed by topic id plus option id, so
 * renovationView can push playback progress to whichever row currently shows that option. Image
 * and video taps and play taps go out through the two listener interfaces.
 */
package com.cloud.classroom.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cloud.classroom.imageload.UrlImageViewHelper;
import com.cloud.classroom.pad.bean.ChoiceOptionBean;
import com.cloud.classroom.pad.bean.ChoiceOptionConfig;
import com.cloud.classroom.pad.bean.ChoiceTopicBean;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.pad.schooladmission.R;

import java.util.HashMap;

public class TopicOptionDoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ChoiceTopicBean mTopicBean;
	/**
	 * Maps a key to the views of a currently bound audio row; a recycled row is registered again
	 * under its new key in createOptionAudioView.
	 */
	public HashMap<String,ImageView> playAudioImageMap=new HashMap<>();
	public HashMap<String,SeekBar> playAudioSeekBarMap=new HashMap<>();
	
	public void setPlayAudioResourceListener(AdapterAudioPlayListener adapterAudioPlayListener){
		this.adapterAudioPlayListener=adapterAudioPlayListener;
	}
	
	private AdapterAudioPlayListener adapterAudioPlayListener;
	
	public void setAdapterVideoOrPictureItemListener(
			AdapterVideoOrPictureItemListener adapterVideoOrPictureItemListener) {
		this.adapterVideoOrPictureItemListener = adapterVideoOrPictureItemListener;
	}
	
	private AdapterVideoOrPictureItemListener adapterVideoOrPictureItemListener;

	
	public TopicOptionDoAdapter(Context mContext) {
		super();
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null topic is ignored and the old one stays; the maps are cleared because their keys
	 * belong to the previous topic.
	 */
	public void setTopicOptionList(ChoiceTopicBean topicBean) {
		if (topicBean != null) {
			mTopicBean = topicBean;
			playAudioImageMap.clear();
			playAudioSeekBarMap.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Unchecks every option of the current topic, so single choice can then check just the chosen
	 * one.
	 */
	private void clearSelectionState(){
		for (ChoiceOptionBean mOptionItem : mTopicBean.getTopicOptionList()) {
			mOptionItem.setCheckState(false);
		}
	}

	@Override
	public int getCount() {
		// Zero rows until setTopicOptionList supplies a topic.
		return mTopicBean == null ? 0 : mTopicBean.getTopicOptionList().size();
	}

	@Override
	public Object getItem(int position) {
		return mTopicBean.getTopicOptionList().get(position);
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the codes getItemViewType returns, 0 to 3, so the list only hands a row back
		// to a builder that inflated the same layout.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// "t", "i", "v" and "a" map to 0 to 3; any other code falls back to 0 and is shown as
		// text.
		int currentType=0;
		ChoiceOptionBean optionBean = mTopicBean.getTopicOptionList().get(
				position);
		if (optionBean.getOptionType().equals("t")) {
			currentType=0;
		} else if (optionBean.getOptionType().equals("i")) {
			currentType=1;
		} else if (optionBean.getOptionType().equals("v")) {
			currentType=2;
		} else if(optionBean.getOptionType().equals("a")){
			currentType=3;
		}
		return currentType;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		ChoiceOptionBean optionBean = mTopicBean.getTopicOptionList().get(
				position);
		// Because rows recycle per type, convertView here is null or a row of this same layout, so
		// each builder can read its holder from the tag.
		int currentType=getItemViewType(position);
		switch (currentType) {
		case 0:
			view = createOptionTextView(convertView, position, optionBean);
			break;
		case 1:
			view = createOptionImageView(convertView, position, optionBean);
			break;
		case 2:
			view = createOptionVideoView(convertView, position, optionBean);
			break;
		case 3:
			view = createOptionAudioView(convertView, position, optionBean);
			break;
		}
		return view;
	}

	public void setOptionNumber(int position, TextView optionNumber,
			final ChoiceOptionBean optionBean) {
		// The label is one-based, e.g. position 0 shows "1"; the background follows the option's
		// current check state.
		optionNumber.setText(position + 1 + "");
		if (optionBean.isCheckState()) {
			optionNumber.setBackgroundResource(R.drawable.choice_option_checked);
		} else {
			optionNumber
					.setBackgroundResource(R.drawable.choice_option_uncheck);
		}
		// A fresh listener on each bind captures this row's option, so a recycled row acts on the
		// option it now shows.
		optionNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOptionCheckState(optionBean);
			}
		});
	}

	/**
	 * One holder class serves all four layouts; fields a layout lacks stay null.
	 */
	public class ViewHolder {
		public ImageView optionImage, optionPlayBt;
		public SeekBar optionSeenBar;
		public TextView optionNumber, optionText;
		public RelativeLayout topicVideoView;
	}

	public View createOptionTextView(View convertView, int position, final ChoiceOptionBean optionBean) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_list_option_text_item, null);
			holder = new ViewHolder();
			holder.optionNumber = (TextView) convertView
					.findViewById(R.id.option_number);
			holder.optionText = (TextView) convertView
					.findViewById(R.id.option_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setOptionNumber(position, holder.optionNumber, optionBean);
		holder.optionText.setText(CommonUtils.nullToString(optionBean
				.getOptionContent()));
		return convertView;
	}

	public View createOptionImageView(View convertView, int position,final ChoiceOptionBean optionBean) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_list_option_image_item, null);
			holder = new ViewHolder();
			holder.optionImage = (ImageView) convertView
					.findViewById(R.id.option_image);
			holder.optionNumber = (TextView) convertView
					.findViewById(R.id.option_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setOptionNumber(position, holder.optionNumber, optionBean);
		holder.optionImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapterVideoOrPictureItemListener!=null){
					adapterVideoOrPictureItemListener.playTopicOptionItem(optionBean);
				}
			}
		});
		UrlImageViewHelper.setUrlDrawable(holder.optionImage,
				CommonUtils.nullToString(optionBean.getOptionUrl()),
				R.drawable.moren_img, UrlImageViewHelper.ImageNormalType);
		return convertView;
	}

	public View createOptionVideoView(View convertView, int position, final ChoiceOptionBean optionBean) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_list_option_video_item, null);
			holder = new ViewHolder();
			holder.topicVideoView = (RelativeLayout) convertView
					.findViewById(R.id.topic_video_view);
			holder.optionImage = (ImageView) convertView
					.findViewById(R.id.option_image);
			holder.optionNumber = (TextView) convertView
					.findViewById(R.id.option_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setOptionNumber(position, holder.optionNumber, optionBean);
		// The whole video frame is the click target, not only the thumbnail image.
		holder.topicVideoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapterVideoOrPictureItemListener!=null){
					adapterVideoOrPictureItemListener.playTopicOptionItem(optionBean);
				}
			}
		});
		UrlImageViewHelper.setUrlDrawable(holder.optionImage,
				CommonUtils.nullToString(optionBean.getOptionUrl()),
				R.drawable.moren_video, UrlImageViewHelper.ImageNormalType);
		return convertView;
	}

	public View createOptionAudioView(View convertView, int position, final ChoiceOptionBean optionBean) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_list_option_audio_item, null);
			holder = new ViewHolder();
			holder.optionPlayBt = (ImageView) convertView
					.findViewById(R.id.play_bt);
			holder.optionNumber = (TextView) convertView
					.findViewById(R.id.option_number);
			holder.optionSeenBar = (SeekBar) convertView
					.findViewById(R.id.audio_seekbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setOptionNumber(position, holder.optionNumber, optionBean);
		
		// The key is the topic id followed by the option id as text, e.g. topic 12 and option "3"
		// give "123"; renovationView rebuilds it the same way.
		String mAudioIDKey=new StringBuilder(String.valueOf(mTopicBean.getId())).append(optionBean.getOptionId()).toString();
		// A reused row drops the key of the option it showed before, if the key still points at it.
		if (playAudioImageMap.get(holder.optionPlayBt.getTag()) == holder.optionPlayBt) {
			playAudioImageMap.remove(holder.optionPlayBt.getTag());
			playAudioSeekBarMap.remove(holder.optionSeenBar.getTag());
		}
		// Tags carry the key so the next bind of this recycled row can find and drop its old map
		// entries.
		holder.optionPlayBt.setTag(mAudioIDKey);
		holder.optionSeenBar.setTag(mAudioIDKey);
		// The seek bar only displays progress: it is disabled so it cannot be dragged, and
		// renovationView sets its value.
		holder.optionSeenBar.setEnabled(false);
		playAudioImageMap.put(mAudioIDKey, holder.optionPlayBt);
		playAudioSeekBarMap.put(mAudioIDKey, holder.optionSeenBar);
		
		holder.optionPlayBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapterAudioPlayListener!=null){
					// Passes false for isAutoPlay because this play comes from a tap.
					adapterAudioPlayListener.playAudio(false,optionBean);
				}
			}
		});
		return convertView;
	}

	public void setOptionCheckState(ChoiceOptionBean optionBean) {
		// Single choice unchecks every option and then checks this one, so tapping a checked
		// option keeps it checked; otherwise the tap toggles it.
		if(mTopicBean.getTopicType().equals(ChoiceOptionConfig.Single_Choice)){
			clearSelectionState();
			optionBean.setCheckState(true);
		}else{
			if (optionBean.isCheckState()) {
				optionBean.setCheckState(false);
			} else {
				optionBean.setCheckState(true);
			}
		}
		if(adapterAudioPlayListener!=null){
			adapterAudioPlayListener.onCheckChangeState();
		}
		// Redraws all rows so the number backgrounds match the new states.
		notifyDataSetChanged();
	}
	
	/**
	 * Updates the audio row for this option only while it is bound: it sets the seek bar's
	 * progress, resets every registered play button to the play icon, then shows pause on this one
	 * if the option is playing, so at most one registered button shows pause.
	 */
	public void renovationView(ChoiceOptionBean optionBean){
		String mAudioIDKey=new StringBuilder(String.valueOf(mTopicBean.getId())).append(optionBean.getOptionId()).toString();
		ImageView playImage=playAudioImageMap.get(mAudioIDKey);
		ProgressBar optionSeenBar=playAudioSeekBarMap.get(mAudioIDKey);
		if(playImage!=null&&optionSeenBar!=null){
			optionSeenBar.setProgress(optionBean.getProgress());
			for(String key:playAudioImageMap.keySet()){
				playAudioImageMap.get(key).setImageResource(R.drawable.audio_play);
			}
			if(optionBean.isPlaying()){
				playImage.setImageResource(R.drawable.audio_pause);
			}
		}
	}
	
	/**
	 * playAudio receives the option whose play button was tapped; onCheckChangeState runs after
	 * each check change made through setOptionCheckState.
	 */
	public interface AdapterAudioPlayListener{
		
		void playAudio(boolean isAutoPlay,ChoiceOptionBean optionBean);
		
		void onCheckChangeState();
		
	}
	
	/**
	 * Receives the option whose image or video row was tapped.
	 */
	public interface AdapterVideoOrPictureItemListener{
		
		void playTopicOptionItem(ChoiceOptionBean optionBean);
		
	}

}
