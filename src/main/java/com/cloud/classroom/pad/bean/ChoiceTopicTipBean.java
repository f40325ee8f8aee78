/*
 * Holds one hint attached to a question; its type code decides both how littleTip is read and
 * which icon drawable is shown. Text hints ("t") return littleTip as stored. Any other type,
 * including an empty one, is treated as a file path and resolved under the application's relative
 * root, the same way question and option paths are.
 */
package com.cloud.classroom.pad.bean;

import android.text.TextUtils;

import com.android.courseware.application.XDDApplication;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.pad.schooladmission.R;

import java.io.File;
import java.io.Serializable;

/**
 * 题目小提示bean
 */
public class ChoiceTopicTipBean implements Serializable {
	private static final long serialVersionUID = 5331739281178160789L;

	/** 题目小提示地址*/
	private String littleTip = "";

	public String getLittleTip() {
		// type starts as "", so an unset type takes the path branch; type must not be null when
		// this is called.
		if (this.type.equals("t")) {
			return this.littleTip;
		} else {
			String littleTip = CommonUtils.nullToString(this.littleTip);
			littleTip = littleTip.replace("\\", File.separator);
			littleTip = CommonUtils.dealFileExtension(littleTip.replace("\\", File.separator));
			return CommonUtils.nullToString(XDDApplication.getInstance().getRelativePath() + File.separator + CommonUtils.nullToString(littleTip));
		}
	}

	public void setLittleTip(String littleTip) {
		this.littleTip = littleTip;
	}

	/** 题目小提示id*/
	private String id = "";

	/** 显示名称*/
	private String showName = "";

	/** 名称*/
	private String name = "";

	/** 题目id*/
	private String topicId = "";

	/** 题目小提示类型*/
	private String type = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 按小提示类型返回对应图标
	 * @return
	 */
	public int getLittleIcon() {
		// Empty, "t" and unrecognized types keep the generic icon; only "i", "a" and "v" select
		// their own drawable.
		int iconResId = R.drawable.topic_tips;
		if (!TextUtils.isEmpty(type)) {
			if (!TextUtils.isEmpty(type) && type.equals("i")) {
				iconResId = R.drawable.topic_tips_i;
			} else if (!TextUtils.isEmpty(type) && type.equals("a")) {
				iconResId = R.drawable.topic_tips_a;
			} else if (!TextUtils.isEmpty(type) && type.equals("v")) {
				iconResId = R.drawable.topic_tips_v;
			}
		}

		return iconResId;
	}
}
