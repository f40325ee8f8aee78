package com.cloud.classroom.pad.bean;

/**
 * Shared string codes: one-letter option media types that the beans return and compare, and two
 * question-type names whose fields are static but not final.
 */
public class ChoiceOptionConfig {

	/** 选项类型*/
	public static final String TEXT = "t";// 文字
	public static final String Picture = "i";// 图片
	public static final String Video = "v";// 视频
	public static final String MP3 = "a";// 音频

	/** 单选 */
	public static  String Single_Choice = "singleChoice";

	/** 多选*/
	public static  String Multiple_Choice = "multipleChoice";

}
