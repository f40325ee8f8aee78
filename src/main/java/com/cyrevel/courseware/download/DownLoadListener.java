package com.cyrevel.courseware.download;

import java.util.ArrayList;

/**
 * 下载项目中需要下载队列接口
 *
 */
public interface DownLoadListener {

	/**
	 * 添加一个到下载队列中
	 *
	 * @param mDownFileBean
	 */
	public void addToDownloadQueue(DownLoadFileBean mDownFileBean);

	/**
	 * 获取已经完成下载队列中
	 *
	 * @return
	 */
	public ArrayList<DownloadJob> getCompletedDownloads();

	/**
	 * 获取等待下载队列中
	 *
	 * @return
	 */
	public ArrayList<DownloadJob> getQueuedDownloads();

	/**
	 * 全部工作队列中
	 *
	 * @return
	 */
	public ArrayList<DownloadJob> getAllDownloads();

	/**
	 * 通过job工作获得 文件详细信息
	 *
	 * @param downloadJob
	 * @return
	 */
	public DownLoadFileBean getDownFileBean(DownloadJob downloadJob);
}
