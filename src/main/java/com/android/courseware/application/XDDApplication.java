/*
 * Keeps process-wide state: a stack of open activities, download and upload job lists, listeners
 * that send new files to their services by intent, a lazily created local file manager, a cached
 * user model and display settings. onCreate records the singleton, creates the four job lists and
 * sets up the image loader. Before onCreate, getInstance returns null and the lists are unset.
 * Activities are tracked only if they call pushActivity; the pop, finish and exit methods then
 * work on that stack. The default listeners read the list fields each time they are called, so
 * lists swapped in by the setters are the ones they return.
 */
package com.android.courseware.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.cloud.classroom.pad.bean.UserModule;
import com.cloud.classroom.pad.sharedpreferences.UserSharedPreferences;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cyrevel.courseware.download.DownLoadFileBean;
import com.cyrevel.courseware.download.DownLoadListener;
import com.cyrevel.courseware.download.DownLoadService;
import com.cyrevel.courseware.download.DownloadJob;
import com.cyrevel.courseware.upload.UpLoadFileBean;
import com.cyrevel.courseware.upload.UpLoadFileJob;
import com.cyrevel.courseware.upload.UpLoadFileJobListener;
import com.cyrevel.courseware.upload.UpLoadFileService;
import com.cyrevel.math.utils.LogUtil;
import com.cyrevel.math.utils.SDFileManager;

import java.util.ArrayList;
import java.util.Stack;

public class XDDApplication extends Application {

	/** 单例对象 */
	private static XDDApplication sInstance = null;
	/**
	 * activity的堆栈对象
	 */
	private Stack<Activity> activityStack;

	/** 已下载完成列表 */
	private ArrayList<DownloadJob> mCompletedDownloads;
	/** 下载队列 */
	private ArrayList<DownloadJob> mQueuedDownloads;

	/** 已上传完成列表 */
	private ArrayList<UpLoadFileJob> mCompletedUpLoadFileJobloads;
	/** 上传队列 */
	private ArrayList<UpLoadFileJob> mQueuedUploads;
	/**
	 * 本地资源管理对象
	 */
	private SDFileManager mSdFileManager;

	/**
	 * Null until it is set or getDownloadInterface first builds the intent-based default.
	 */
	private DownLoadListener mDownloadInterface;

	private UpLoadFileJobListener mUpLoadFileInterface;

	/**
	 * 用户对象model
	 * */
	private UserModule userModule;

	/**
	 * Returned by the getPackageName override below; stays "-1" until setPackageName runs.
	 */
	private String packageName = "-1";

	/**
	 * There is no setter, so getPackageVersion always returns this literal.
	 */
	private String packageVersion = "1.0.1";

	/**
	 * Both typefaces stay null until their setters run.
	 */
	private Typeface typeFace;
	private Typeface textTypeFace;

	private String relativePath = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so code running later in onCreate or afterwards can reach this object through
		// getInstance.
		sInstance = this;
		mCompletedUpLoadFileJobloads = new ArrayList<>();
		mQueuedUploads = new ArrayList<>();

		mCompletedDownloads = new ArrayList<DownloadJob>();
		mQueuedDownloads = new ArrayList<DownloadJob>();

		// The image loader must be set up before any image is requested, so this runs during
		// onCreate.
		imageLoaderConfiguration();

	}

	public static XDDApplication getInstance() {
		return sInstance;
	}

	/**
	 * 弹出activity堆栈
	 * 
	 * @param activity
	 */
	public void popActivity(Activity activity) {

		// A null argument does nothing. Otherwise the activity is removed wherever it sits in the
		// stack, not only at the top, and then finished.
		if (activity != null) {
			LogUtil.v("ClassRoomApplication", "popActivity---------"
					+ activity.getClass().getSimpleName());
			activityStack.remove(activity);
			activity.finish();

		}
	}

	/**
	 * 获取当前activity
	 * 
	 * @return Activity
	 */
	public Activity currentActivity() {
		Activity activity = null;
		// The stack is created only by the first pushActivity, so before that there is no current
		// activity.
		if (activityStack == null) {
			activity = null;
		} else if (!activityStack.empty()) {
			activity = activityStack.lastElement();
		}
		return activity;
	}

	/**
	 * 压栈activity
	 * 
	 * @param activity
	 */
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		LogUtil.v("ClassRoomApplication",
				"pushActivity---------" + activity.getClass().getSimpleName());
		activityStack.add(activity);
	}

	/**
	 * 出栈指定Activity之上的所有Activity,栈中只剩一个时先启动指定Activity
	 * 
	 * @param cls
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		// Finishes activities from the top down until the top is an instance of cls or the stack
		// is empty. With [A, B, C] and cls A, it finishes C, then B, and stops at A.
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			}
			if (activity.getClass().equals(cls)) {
				break;
			}

			// When the last activity is not cls, cls is started first so a screen remains.
			// NEW_TASK is added because startActivity is called on the application context. The
			// started activity is not in the stack, so popping the last one empties it and the
			// loop ends.
			if (activityStack.size() == 1) {
				Intent intent = new Intent(activity, cls);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			popActivity(activity);
		}
	}

	/**
	 * 结束所有activity
	 */
	public void finishAllActivity() {
		// Assumes pushActivity has already created the stack. Every entry is finished, then the
		// stack is cleared, so it holds no finished activities.
		int size = activityStack.size();
		for (int i = 0; i < size; i++) {
			if (activityStack.get(i) != null) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * Gives the activity below the top, or the only activity when there is just one. With a stack
	 * of 3 it reads index 1. An empty or missing stack gives "".
	 */
	public String getLastActivityName() {
		if (activityStack == null || activityStack.size() == 0) {
			return "";
		}
		if (activityStack.size() == 1) {
			return activityStack.get(0).getClass().getSimpleName().toString();
		}
		if (activityStack.size() >= 2) {
			return activityStack.get(activityStack.size() - 2).getClass()
					.getSimpleName().toString();
		}

		return "";
	}

	public void exitApp(Activity activity, Boolean isBackground) {
		try {
			finishAllActivity();
			// Uses the activity's own getPackageName, so the real package is passed, not this
			// object's stored value.
			ActivityManager activityMgr = (ActivityManager) activity
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.killBackgroundProcesses(activity.getPackageName());
			// Ends the process. Any exception before this point is only printed, and the app keeps
			// running.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setQueuedDownloads(ArrayList<DownloadJob> mQueuedDownloads) {
		this.mQueuedDownloads = mQueuedDownloads;
	}

	public ArrayList<DownloadJob> getQueuedDownloads() {
		return mQueuedDownloads;
	}

	public void setCompletedDownloads(ArrayList<DownloadJob> mCompletedDownloads) {
		this.mCompletedDownloads = mCompletedDownloads;
	}

	public ArrayList<DownloadJob> getCompletedDownloads() {
		return mCompletedDownloads;
	}

	/**
	 * Matches by exact URL equality and returns the first match, or null if none. Each job's URL
	 * must be non-null for equals to be called on it.
	 */
	public DownloadJob checkCompletedDownloads(String url) {
		for (DownloadJob aleradyDownloadJob : mCompletedDownloads) {
			if (aleradyDownloadJob.getDownLoadFileUrl().equals(url)) {
				return aleradyDownloadJob;
			}
		}
		return null;
	}

	public DownloadJob checkQueuedDownloads(String url) {

		for (DownloadJob queuedDownloadJob : mQueuedDownloads) {
			if (queuedDownloadJob.getDownLoadFileUrl().equals(url)) {
				return queuedDownloadJob;
			}
		}

		return null;
	}

	public void deleteQueuedDownloads(ArrayList<DownloadJob> deleteDownloads) {
		for (DownloadJob mDownloadJob : deleteDownloads) {

			// Only started, loading or paused jobs are stopped. No job is removed from any list here.
			if (mDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.start
					|| mDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.loading
					|| mDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.paused) {
				mDownloadJob.stopDownLoad();
			}
		}
	}

	/**
	 * Unlike deleteQueuedDownloads, this also empties both lists after stopping every started,
	 * loading or paused job in either list.
	 */
	public void delteAllDownloads() {

		for (DownloadJob mDownloadJob : mQueuedDownloads) {
			if (mDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.start
					|| mDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.loading
					|| mDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.paused) {
				mDownloadJob.stopDownLoad();
			}
		}
		for (DownloadJob mDownloadJob : mCompletedDownloads) {
			if (mDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.start
					|| mDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.loading
					|| mDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.paused) {
				mDownloadJob.stopDownLoad();
			}
		}
		mCompletedDownloads.clear();
		mQueuedDownloads.clear();

	}

	/**
	 * The queued list is searched first, so if a URL is in both lists, the queued job is returned.
	 */
	public DownloadJob checkDownloadJobStack(String url) {
		DownloadJob job = checkQueuedDownloads(url);
		if (job == null) {
			job = checkCompletedDownloads(url);
		}
		return job;
	}

	public void setDownloadInterface(DownLoadListener downloadInterface) {
		this.mDownloadInterface = downloadInterface;
	}

	/**
	 * Built lazily; a listener passed to setDownloadInterface replaces it.
	 */
	public DownLoadListener getDownloadInterface() {

		if (mDownloadInterface == null) {
			mDownloadInterface = new IntentDownloadInterface();
		}

		return mDownloadInterface;

	}

	public void setUploadInterface(UpLoadFileJobListener upLoadFileInterface) {
		this.mUpLoadFileInterface = upLoadFileInterface;
	}

	/**
	 * Built lazily, like the download listener, unless setUploadInterface has supplied one.
	 */
	public UpLoadFileJobListener getUploadInterface() {

		if (mUpLoadFileInterface == null) {
			mUpLoadFileInterface = new IntentUpLoadInterface();
		}

		return mUpLoadFileInterface;

	}

	public ArrayList<UpLoadFileJob> getCompletedUpLoadFileJobloads() {
		return mCompletedUpLoadFileJobloads;
	}

	public void setCompletedUpLoadFileJobloads(
			ArrayList<UpLoadFileJob> mCompletedUpLoadFileJobloads) {
		this.mCompletedUpLoadFileJobloads = mCompletedUpLoadFileJobloads;
	}

	public ArrayList<UpLoadFileJob> getQueuedUploads() {
		return mQueuedUploads;
	}

	public void setQueuedUploads(ArrayList<UpLoadFileJob> mQueuedUploads) {
		this.mQueuedUploads = mQueuedUploads;
	}

	/**
	 * 获取本地文件管理器对象
	 * 
	 * @return
	 */
	public SDFileManager getSdFileManager() {
		// createFolder runs only when the manager is first created here; a manager passed to
		// setSdFileManager is used as given.
		if (mSdFileManager == null) {
			mSdFileManager = new SDFileManager();
			mSdFileManager.createFolder();

		}
		return mSdFileManager;
	}

	public void setSdFileManager(SDFileManager mSdFileManager) {
		this.mSdFileManager = mSdFileManager;
	}

	private class IntentDownloadInterface implements DownLoadListener {
		@Override
		public void addToDownloadQueue(DownLoadFileBean mFileBean) {
			// The base context names the installed package; this object's getPackageName does not.
			Intent intent = new Intent(getBaseContext(),
					DownLoadService.class);
			// The action and extra name must match what DownLoadService reads. The bean is passed
			// through putExtra, so it must be Serializable or Parcelable.
			intent.setAction("add_to_download");
			intent.putExtra("downloadlist_data", mFileBean);
			startService(intent);
		}

		@Override
		public DownLoadFileBean getDownFileBean(DownloadJob mDownloadJob) {

			return mDownloadJob.getFileBean();
		}

		@Override
		public ArrayList<DownloadJob> getAllDownloads() {

			// A new list with completed jobs first, then queued ones. It holds the same job
			// objects, so changes to a job show in the stored lists.
			ArrayList<DownloadJob> allDownloads = new ArrayList<>();

			allDownloads.addAll(mCompletedDownloads);
			allDownloads.addAll(mQueuedDownloads);

			return allDownloads;
		}

		@Override
		public ArrayList<DownloadJob> getQueuedDownloads() {

			// Returns the live list, not a copy; callers that change it change this application's
			// queue.
			return mQueuedDownloads;
		}

		@Override
		public ArrayList<DownloadJob> getCompletedDownloads() {

			return mCompletedDownloads;
		}

	}

	/**
	 * Mirrors the download listener; its methods keep the interface's download-style names but
	 * work on the upload lists and UpLoadFileService.
	 */
	private class IntentUpLoadInterface implements UpLoadFileJobListener {
		@Override
		public void addToDownloadQueue(UpLoadFileBean mFileBean) {
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), UpLoadFileService.class);
			// The action "add_to_upload" and extra "upload_data" must match what UpLoadFileService
			// reads.
			intent.setAction("add_to_upload");
			intent.putExtra("upload_data", mFileBean);

			startService(intent);
		}

		@Override
		public UpLoadFileBean getDownFileBean(UpLoadFileJob mUpLoadFileJob) {

			return mUpLoadFileJob.getFileBean();
		}

		@Override
		public ArrayList<UpLoadFileJob> getAllDownloads() {

			ArrayList<UpLoadFileJob> allUploads = new ArrayList<>();

			allUploads.addAll(mCompletedUpLoadFileJobloads);
			allUploads.addAll(mQueuedUploads);

			return allUploads;
		}

		@Override
		public ArrayList<UpLoadFileJob> getQueuedDownloads() {

			return mQueuedUploads;
		}

		@Override
		public ArrayList<UpLoadFileJob> getCompletedDownloads() {

			return mCompletedUpLoadFileJobloads;
		}

	}

	private void imageLoaderConfiguration() {

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this);
		// Three loader threads at priority NORM_PRIORITY - 2 = 5 - 2 = 3, below normal, so image
		// work yields to the UI.
		builder.threadPoolSize(3);
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		builder.denyCacheImageMultipleSizesInMemory();

		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 50 * 1024 * 1024 = 52,428,800 bytes of disk cache. Cached files are named by the MD5 of
		// their key.
		builder.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		// LIFO loads the most recently requested images first.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(builder.build());

	}

	public UserModule getUserModule() {
		// Loaded from shared preferences on first use and cached. After clearUserModule, the next
		// call reads preferences again.
		if(userModule==null){
			
			userModule = UserSharedPreferences.getUserModule(this);
		}
		return userModule;
	}
	
	public void clearUserModule(){
		
		userModule = null;
		
	}

	/**
	 * Changes only the in-memory copy; this method writes nothing to preferences.
	 */
	public void setUserModule(UserModule userModule) {
		this.userModule = userModule;
	}

	public String getPackageVersion() {
		return packageVersion;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Overrides Context.getPackageName, so callers on this object get the stored value ("-1" until
	 * set), not the installed package name. Component intents are therefore built on the base
	 * context.
	 */
	@Override
	public String getPackageName() {
		return packageName;
	}

	public Typeface getTypeFace() {
		return typeFace;
	}

	public void setTypeFace(Typeface typeFace) {
		this.typeFace = typeFace;
	}

	public Typeface getTextTypeFace() {
		return textTypeFace;
	}

	public void setTextTypeFace(Typeface textTypeFace) {
		this.textTypeFace = textTypeFace;
	}

	/**
	 * Empty string until setRelativePath is called.
	 */
	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

}
