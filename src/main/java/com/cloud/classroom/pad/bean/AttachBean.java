/*
 * Describes one attachment that can exist as a local file path, a server URL, or both, together
 * with an upload state code. Setting a local path through setFileSdCardPath marks the attachment
 * 13, and setting a non-empty web URL marks it 12. isWebUrl, needtoUpload, getFileName and
 * getBrowFileUrl all decide from the url field and prefer it over the local path when it is
 * present.
 */
package com.cloud.classroom.pad.bean;

import android.text.TextUtils;

import com.cloud.classroom.imageload.UrlImageViewHelper;
import com.cyrevel.math.utils.CommonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

public class AttachBean implements Serializable {
	private static final long serialVersionUID = 5217052853464488005L;
	private String fileSdCardPath = "";// 文件本地路径
	private String url = "";// 附件相对路径
	private String fileType = "";
	/**
	 * 
	 * 文件状态 其中 12：代表文件已上传  13：代表文件未上传
	 */
	private int fileState = -12;
	private int fileProgress = -1;
	private String fileIcon = "";

	/**
	 * Generated once per new instance; a deserialized copy keeps its stored value, because the
	 * field is not transient and Serializable restoration does not rerun this initializer.
	 */
	private String uuid = java.util.UUID.randomUUID().toString();

	private String discription = "";

	public AttachBean() {
		super();
	}

	public AttachBean(String filePath, String fileType) {
		super();
		this.fileSdCardPath = filePath;
		this.fileType = fileType;
	}

	public AttachBean(String fileSdCardPath, String fileWebRelativeUrl, String fileType, int fileState, String fileDes) {
		super();
		this.fileSdCardPath = fileSdCardPath;
		this.url = fileWebRelativeUrl;
		this.fileType = fileType;
		this.fileState = fileState;
		this.discription = fileDes;
	}

	public String getFileIcon() {
		return fileIcon;
	}

	public void setFileIcon(String fileIcon) {
		this.fileIcon = fileIcon;
	}

	public String getFileSdCardPath() {
		return fileSdCardPath;
	}

	/**
	 * Also marks the file as not uploaded (13), whereas setSdCardFilePath changes only the path
	 * and leaves the state alone.
	 */
	public void setFileSdCardPath(String fileSdCardPath) {
		this.fileSdCardPath = fileSdCardPath;
		this.fileState = 13;
	}

	public void setFileDes(String fileDes) {
		this.discription = fileDes;
	}

	public String getUUid() {
		return uuid;
	}

	/**
	 * Gives the local file's last-modified time in milliseconds, or 0 when the path is empty or no
	 * file exists there; it also writes the nullToString result back into the field.
	 */
	public long getSDCardFilePathDate() {
		long date = 0;
		this.fileSdCardPath = CommonUtils.nullToString(this.fileSdCardPath);
		if (this.fileSdCardPath.equals("")) {
			return date;
		}
		File mFile = new File(this.fileSdCardPath);
		if (mFile != null && mFile.exists()) {
			return mFile.lastModified();
		}
		return date;
	}

	public String getFileWebUrl() {
		return url;
	}

	public void setFileWebUrl(String fileWebUrl) {
		this.url = fileWebUrl;
		// An empty or null URL is still stored, but it leaves the state unchanged.
		if (!TextUtils.isEmpty(fileWebUrl)) {
			this.fileState = 12;
		}
	}

	public int getFileState() {
		return fileState;
	}

	public void setFileState(int fileState) {
		this.fileState = fileState;
	}

	public void setSdCardFilePath(String filePath) {
		this.fileSdCardPath = filePath;
	}

	public String getSdCardFileSDPath() {
		return fileSdCardPath;
	}

	public String getFileName() {
		if (isWebUrl()) {
			return CommonUtils.getUrlContrainFileName(url);
		}
		return CommonUtils.getUrlContrainFileName(getSdCardFileSDPath());
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public boolean isWebUrl() {
		return UrlImageViewHelper.isWebUrl(url);
	}

	/**
	 * 附件是否需要上传
	 * 
	 * @return
	 */
	public boolean needtoUpload() {
		// Anything not an http(s) URL needs uploading. Such a URL still does when the state is 13.
		if (!isWebUrl()) {
			return true;
		}
		if (this.fileState == 13) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the web URL whenever it is non-empty after nullToString and the local path
	 * otherwise; ViewPageImageAdapter then uses isWebUrl to decide whether to wrap the result as a
	 * file URI.
	 */
	public String getBrowFileUrl() {
		return !CommonUtils.nullToString(url).equals("") ? getFileWebUrl() : getSdCardFileSDPath();
	}

	public int getFileProgress() {
		return fileProgress;
	}

	public void setFileProgress(int fileProgress) {
		this.fileProgress = fileProgress;
	}
}
