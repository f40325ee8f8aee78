/*
 * Serializable description of one download that callers put into an Intent for DownLoadService,
 * that a DownloadJob wraps, and that goes back out in the service's status broadcasts. The
 * constructors derive the file name and local folder from the URL, relative path and module name
 * through CommonUtils. The job then writes the state field as the transfer moves on, and
 * DownLoadService reads that same state to count busy slots.
 */
package com.cyrevel.courseware.download;

import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.pad.schooladmission.R;

import java.io.Serializable;

public class DownLoadFileBean implements Serializable {

	/**
	 * Fixed serialization id; changing it stops beans serialized under the old id from being read
	 * back.
	 */
	private static final long serialVersionUID = 2130968576L;
	private String sourceId = "";
	private String downloadURL = "";
	/**
	 * Set once in a constructor from the URL; setDownloadURL does not recompute it or sFileFolder.
	 */
	private String sFileName = "";
	private String sFileDes = "";
	private String sFileFolder = "";
	private String webFileIconUrl = "";
	private int nSplitter = 0;
	private int nDrawableIcon = -1;//R.drawable
	private int nState = 0;//下载的状态 0 初始状态 1 开始下载 2 下载中 3 暂停下载 4成功下载 5完成下载(成功和失败都有) 6 失败
	private boolean directlyOpen = false;
	private String modularName = "";// 所属模块名
	private boolean showNotification = true;//是否显示Toast,默认显示
	private String relativePath = "";

	/**
	 * Leaves the web icon URL empty. The state starts at init, which is the only state the
	 * service's startNewJobLoading picks up.
	 */
	public DownLoadFileBean(String downloadURL, String sFileDes, String modularName,String relativePath) {
		super();
		this.downloadURL = downloadURL;
		this.modularName=modularName;
		this.sFileName = CommonUtils.getUrlContrainFileName(downloadURL);
		this.sFileDes = sFileDes;
		this.relativePath=relativePath;
		sFileFolder = CommonUtils.getLocalCacheFolderPath(downloadURL, relativePath,modularName);
		nDrawableIcon = R.drawable.ic_launcher1;
		nState = DownLoadState.init;
	}

	
	/**
	 * Same setup as the four-argument constructor, plus the remote icon URL.
	 */
	public DownLoadFileBean(String downloadURL, String sFileDes,String webIcon, String modularName,String relativePath) {
		super();
		this.downloadURL = downloadURL;
		this.modularName=modularName;
		this.sFileName = CommonUtils.getUrlContrainFileName(downloadURL);
		this.sFileDes = sFileDes;
		this.relativePath=relativePath;		
		sFileFolder = CommonUtils.getLocalCacheFolderPath(downloadURL, relativePath,modularName);
		webFileIconUrl=webIcon;
		nDrawableIcon = R.drawable.ic_launcher1;
		nState = DownLoadState.init;
	}

	public int getDownLoadState() {
		return nState;
	}


	public void setDownLoadState(int downLoadState) {
		this.nState = downLoadState;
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

	public int getSplitter() {
		return nSplitter;
	}


	public void setSplitter(int nSplitter) {
		this.nSplitter = nSplitter;
	}

	/**
	 * Recomputed from the current URL, relative path and module on each call, unlike sFileName and
	 * sFileFolder, which keep their values from construction. DownloadJob.add tests this path to
	 * skip the network when the file is already present.
	 */
	public String getDownLoadFilePath() {
		return CommonUtils.getLocalCacheFilePath(downloadURL, relativePath,modularName);
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * Passes the description through CommonUtils.nullToString with an empty default, for the toast
	 * texts DownloadJob builds from it.
	 */
	public String getsFileDes() {
		return CommonUtils.nullToString(sFileDes, "");
	}

	public void setsFileDes(String sFileDes) {
		this.sFileDes = sFileDes;
	}

	public boolean isDirectlyOpen() {
		return directlyOpen;
	}

	public void setDirectlyOpen(boolean directlyOpen) {
		this.directlyOpen = directlyOpen;
	}

	public String getsFileFolder() {
		return sFileFolder;
	}

	
	public String getWebFileIconUrl() {
		return webFileIconUrl;
	}
	
	
	public int getDrawableIcon() {
		return nDrawableIcon;
	}

	public void setWebFileIconUrl(String webFileIconUrl) {
		this.webFileIconUrl = webFileIconUrl;
	}

	public String getModularName() {
		return modularName;
	}


	public boolean isShowNotification() {
		return showNotification;
	}


	public void setShowNotification(boolean showNotification) {
		this.showNotification = showNotification;
	}
	
	public String getRelativePath() {
		return relativePath;
	}


	/**
	 * Values of nState. The service counts start and loading as holding a download slot, and lets
	 * a job in error, paused, finish, scuess or init be run again on a new request.
	 */
	public class DownLoadState {
		public static final int init = 0;//初始状态
		public static final int start = 1;//开始下载
		public static final int loading = 2;//下载中
		public static final int paused = 3;//暂停下载
		public static final int scuess = 4;//成功下载
		public static final int finish = 5;//结束下载(有可能失败，成功)
		public static final int error = 6;// 下载出错

	}

	public class DownLoadFileType {
		public static final String HomeWrok="homeWork";
		public static final String EBooKResource="ebook";
		public static final String ListenResource="listen";
		public static final String MicroClassResource="microClass";
		public static final String ReadIngBook="readingBook";
		public static final String AppLication="appLication";
		public static final String FriendCircle="friendCircle";
		public static final String Notification="notification";
	}

}
