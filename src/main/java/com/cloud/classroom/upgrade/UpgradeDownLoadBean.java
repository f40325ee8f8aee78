/*
 * Serializable description of one download, sent to the download service in an Intent extra and
 * returned in its broadcasts. It holds the URL, file name, description text, target folder and a
 * notification icon resource id, and joins the folder and name into the full file path.
 */
package com.cloud.classroom.upgrade;

import java.io.File;
import java.io.Serializable;

public class UpgradeDownLoadBean implements Serializable {

	private static final long serialVersionUID = 2130968576L;

	private String downloadURL = "";
	private String sFileName = "";
	private String sFileDes = "";
	private String sFileFolder = "";

	/**
	 * -1 until set; the service uses this as the notification's small icon.
	 */
	private int localIconResourceId = -1;

	public String getsFileDes() {
		return sFileDes;
	}

	public int getLocalIconResourceId() {
		return localIconResourceId;
	}

	public void setLocalIconResourceId(int localIconResourceId) {
		this.localIconResourceId = localIconResourceId;
	}

	public void setsFileDes(String sFileDes) {
		this.sFileDes = sFileDes;
	}

	public String getsFileFolder() {
		return sFileFolder;
	}

	public UpgradeDownLoadBean(String downloadURL, String sFileName, String sFileDes, String fileFolder) {
		this.downloadURL = downloadURL;
		this.sFileName = sFileName;
		this.sFileDes = sFileDes;
		this.sFileFolder = fileFolder;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getsFileName() {
		return sFileName;
	}

	public void setsFileName(String sFileName) {
		this.sFileName = sFileName;
	}

	/**
	 * Joins with the platform separator, e.g. folder "/sdcard/download" and name "app.apk" give
	 * "/sdcard/download/app.apk".
	 */
	public String getDownLoadFilePath() {
		return sFileFolder + File.separator + sFileName;
	}

}
