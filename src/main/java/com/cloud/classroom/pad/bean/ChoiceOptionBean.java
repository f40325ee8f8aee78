/*
 * Holds one answer option of a choice question: its id, text, relative media path, score, playback
 * counters, and UI state such as checked, playing and progress. getOptionUrl turns the stored
 * relative path into a full path under the application's relative root. getOptionType classifies
 * the option as text, audio, picture or video from the stored path's extension. The @Expose marks
 * only matter to a Gson instance built with excludeFieldsWithoutExposeAnnotation.
 */
package com.cloud.classroom.pad.bean;

import android.text.TextUtils;

import com.android.courseware.application.XDDApplication;
import com.google.gson.annotations.Expose;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;

import java.io.File;
import java.io.Serializable;

public class ChoiceOptionBean implements Serializable {
	private static final long serialVersionUID = -1317030100220537599L;

	public ChoiceOptionBean(String optionId, String optionContent, String optionUrl) {
		super();
		this.id = optionId;
		this.optionContent = optionContent;
		this.optionUrl = optionUrl;
	}

	/** 选项播放次数*/
	private int playNum = 0;

	/** 当前选项播放次数*/
	private int currentPlayNum = 0;

	public int getCurrentPlayNum() {
		return currentPlayNum;
	}

	public void setCurrentPlayNum(int currentPlayNum) {
		this.currentPlayNum = currentPlayNum;
	}

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	/** 选项分值*/
	private double optionScore = 0d;

	/** 选框状态 ，true为选中，false 为未选中 */
	@Expose
	private boolean isCheckState = false;

	@Expose
	private int progress = -1;

	/** 内容是否正在播放 */
	@Expose
	private boolean isPlaying = false;

	@Expose
	private int order = 0;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/** 选项id*/
	private String id = "";

	/** 选项内容*/
	private String optionContent = "";

	/** 选项共享盘相对地址*/
	private String optionUrl = "";

	/** 选项素材描述*/
	private String optionUrlDes = "";

	public String getOptionId() {
		return id;
	}

	public void setOptionId(String optionId) {
		this.id = optionId;
	}

	public String getOptionContent() {
		return optionContent;
	}

	public void setOptionContent(String optionContent) {
		this.optionContent = optionContent;
	}

	/**
	 * Backslashes become the platform separator, dealFileExtension is applied, and the result is
	 * prefixed with the application's relative path plus a separator; for example, on Android a
	 * stored "media\a.jpg" becomes "media/a.jpg" before the extension step, and an empty stored
	 * value still yields the root followed by a separator.
	 */
	public String getOptionUrl() {
		String optionUrl = CommonUtils.nullToString(this.optionUrl);
		optionUrl = optionUrl.replace("\\", File.separator);
		optionUrl = CommonUtils.dealFileExtension(optionUrl.replace("\\", File.separator));
		return CommonUtils.nullToString(XDDApplication.getInstance().getRelativePath() + File.separator + optionUrl);
	}

	public void setOptionUrl(String optionUrl) {
		this.optionUrl = optionUrl;
	}

	public String getOptionUrlDes() {
		return optionUrlDes;
	}

	public void setOptionUrlDes(String optionUrlDes) {
		this.optionUrlDes = optionUrlDes;
	}

	public double getOptionScore() {
		return optionScore;
	}

	public void setOptionScore(double optionScore) {
		this.optionScore = optionScore;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public boolean isCheckState() {
		return isCheckState;
	}

	public void setCheckState(boolean isCheckState) {
		this.isCheckState = isCheckState;
	}

	/**
	 * The emptiness test and the lowercasing use the raw stored field, not the resolved path, so
	 * the extension checked is the one before dealFileExtension; for example, "media\A.MP3" is
	 * lowered to "media\a.mp3" and returns the audio code, while an empty field returns TEXT.
	 * getOptionUrl is called here only for its null check.
	 */
	public String getOptionType() {
		String optionUrlStr;
		if (getOptionUrl() != null && !TextUtils.isEmpty(optionUrl)) {
			optionUrlStr = optionUrl.toLowerCase();
		}
		else {
			return ChoiceOptionConfig.TEXT;
		}

		// Matching is case-insensitive through the lowercasing above; any other extension, such as
		// .gif, falls through to TEXT.
		if (!TextUtils.isEmpty(optionUrlStr) && (optionUrlStr.endsWith(".mp3"))) {
			return ChoiceOptionConfig.MP3;
		}
		else if (!TextUtils.isEmpty(optionUrlStr) && (optionUrlStr.endsWith(".jpg") || optionUrlStr.endsWith(".jpeg") || optionUrlStr.endsWith(".png") )) {
			return ChoiceOptionConfig.Picture;
		}
		else if (!TextUtils.isEmpty(optionUrlStr) && (optionUrlStr.endsWith(".mp4"))) {
			return ChoiceOptionConfig.Video;
		}
		return ChoiceOptionConfig.TEXT;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Every progress update is logged together with the option id.
		LogUtil.v("msg", id+ ":"+ progress);
		this.progress = progress;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
}
