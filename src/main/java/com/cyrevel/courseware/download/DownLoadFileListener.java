package com.cyrevel.courseware.download;

/**
 * Every callback carries the download URL, so a single listener can tell several concurrent
 * downloads apart.
 */
public interface DownLoadFileListener {
    /**
     * 当下载开始时调用该方法
     */
    public void onDownLoadStart(String downUrl);

    /**
     * 当下载暂停时调用该方法
     */
    public void onDownLoadStop(String downUrl);

    /**
     * 下载过程中调用该方法，更新下载进度
     *
     * @param totalSize   //总大小
     * @param currentSize //当前已下载大小
     * @param speed       //下载的网速
     */
    public void onDownLoadLoading(String downUrl, long totalSize, long currentSize, long speed);

    /**
     * 当下载出现错误时调用该方法
     */
    public void onDownLoadFailure(String downUrl, String errorStr);

    /**
     * 下载成功调用该方法
     */
    public void onDownLoadSuccess(String downUrl);

    /**
     * 下载结束时调用该方法，包括成功或失败
     */
    public void onDownLoadFinish(String downUrl);
}
