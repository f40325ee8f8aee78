/*
 * Models one choice question: its id, prompt text, relative attachment path, suggested duration,
 * playback counters and UI state, plus its options and tips, which Gson fills from the JSON keys
 * "topicOption" and "tipList". The UI toggles each option's checked state, and callers then read
 * the answer through getSelectedOptionIds. sortTopicOption reorders the options in place by their
 * order value. When a list field is null, its getter returns a new empty list, so anything added
 * to that returned list is not kept.
 */
package com.cloud.classroom.pad.bean;

import android.text.TextUtils;

import com.android.courseware.application.XDDApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrevel.math.utils.CommonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选题bean类
 */
public class ChoiceTopicBean implements Serializable {
	private static final long serialVersionUID = -1094381875977020369L;

	public ChoiceTopicBean(String id) {
		super();
		this.id = id;
	}

	/** 题目id*/
	private String id = "";

	/** 题目内容*/
	private String topic = "";

	/** 题目附件相对地址*/
	private String attachURL = "";

	/** 推荐结题时间*/
	private long duration = 0;

	/** 作业播放一共多少次*/
	private int playNum = 0;

	/**
	 * getChoiceTopicTipList guards against this field being null.
	 */
	@SerializedName(value = "tipList")
	private List<ChoiceTopicTipBean> choiceTopicTipBeanList = new ArrayList<ChoiceTopicTipBean>();

	/** 题目类型*/
	private String topicType = "";

	/** 选项*/
	@SerializedName(value = "topicOption")
	private ArrayList<ChoiceOptionBean> optionList = new ArrayList<ChoiceOptionBean>();

	@Expose
	private int order = 0;

	@Expose
	private int progress = -1;

	/** 内容是否正在播放 */
	@Expose
	private boolean isPlaying = false;

	/** 当前播放的次数*/
	private int currentPlayNum = 0;

	public int getCurrentPlayNum() {
		return currentPlayNum;
	}

	public void setCurrentPlayNum(int currentPlayNum) {
		this.currentPlayNum = currentPlayNum;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getTopicType() {
		return topicType;
	}

	public void setTopicType(String topicType) {
		this.topicType = topicType;
	}

	public ArrayList<ChoiceOptionBean> getTopicOptionList() {
		if (this.optionList == null) {
			return new ArrayList<ChoiceOptionBean>();
		}
		return optionList;
	}

	public void setTopicOptionList(ArrayList<ChoiceOptionBean> topicOptionList) {
		this.optionList = topicOptionList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Resolves the path the same way options and tips do: backslashes are replaced,
	 * dealFileExtension is applied, and the result is prefixed with the application's relative
	 * path and a separator.
	 */
	public String getUrl() {
		String attachURL = CommonUtils.nullToString(this.attachURL);
		attachURL = attachURL.replace("\\", File.separator);
		attachURL = CommonUtils.dealFileExtension(attachURL.replace("\\", File.separator));
		return CommonUtils.nullToString(XDDApplication.getInstance().getRelativePath() + File.separator + CommonUtils.nullToString(attachURL));
	}

	public void setUrl(String url) {
		this.attachURL = url;
	}

	/**
	 * Returns the ids of checked options joined by commas in list order, for example "3,7", or ""
	 * when none are checked or the topic has no option list.
	 */
	public String getSelectedOptionIds() {
		StringBuilder sb = new StringBuilder();
		for (ChoiceOptionBean mChoiceOptionBean : getTopicOptionList()) {
			if (!mChoiceOptionBean.isCheckState()) {// 未选中
				continue;
			}

			// The comma decision looks at whether the builder is still empty, so a checked option
			// with an empty id adds nothing, and the next id is appended without a leading comma.
			if (TextUtils.isEmpty(sb.toString())) {
				sb.append(mChoiceOptionBean.getOptionId());
			}
			else {
				sb.append("," + mChoiceOptionBean.getOptionId());
			}
		}
		return sb.toString();
	}

	/**
	 * Classifies by the suffix of the resolved path, unlike ChoiceOptionBean.getOptionType, which
	 * checks the raw extension: ".i" gives the audio code, ".p" the picture code, ".v" the video
	 * code, and anything else text.
	 */
	public String getType() {
		String url = getUrl();
		if (!TextUtils.isEmpty(url) && (url.endsWith(".i"))) {
			return ChoiceOptionConfig.MP3;
		}
		else if (!TextUtils.isEmpty(url) && (url.endsWith(".p"))) {
			return ChoiceOptionConfig.Picture;
		}
		else if (!TextUtils.isEmpty(url) && (url.endsWith(".v"))) {
			return ChoiceOptionConfig.Video;
		}
		return ChoiceOptionConfig.TEXT;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public void sortTopicOption() {
		// Sorts ascending by order; this holds as long as the difference between two order values
		// fits in an int.
		Comparator<ChoiceOptionBean> comparator = new Comparator<ChoiceOptionBean>() {
			@Override
			public int compare(ChoiceOptionBean option1, ChoiceOptionBean option2) {
				//从小到大排序
				return option1.getOrder() - option2.getOrder();
			}
		};

		// Sorts the live optionList in place; when the field is null, only the new empty list
		// returned by the getter is sorted and nothing persists.
		Collections.sort(getTopicOptionList(), comparator);
	}

	public List<ChoiceTopicTipBean> getChoiceTopicTipList() {
		if (this.choiceTopicTipBeanList == null) {
			return new ArrayList<ChoiceTopicTipBean>();
		}
		return choiceTopicTipBeanList;
	}

	/**
	 * Sets the same play count on every option and leaves each option's currentPlayNum unchanged.
	 */
	public void initChoiceOptionBeanPlayNum(int playNum) {
		for (ChoiceOptionBean choiceOptionBean : getTopicOptionList()) {
			choiceOptionBean.setPlayNum(playNum);
		}
	}

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}
}
