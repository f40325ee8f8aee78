package com.cyrevel.math.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.pad.bean.UserModule;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 通用工具: strings, toasts, versions, files and the local paths of downloads and of the paper's
 * media.
 */
public class CommonUtils {

	/** null gives "", any other string is returned as it is. */
	public static String nullToString(String str) {
		return nullToString(str, "");
	}

	/** Only null gives defaultStr. */
	public static String nullToString(String str, String defaultStr) {
		return str == null ? defaultStr : str;
	}

	public static void showShortToast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The last part of a url or path, without a query, e.g. "http://host/a/Paper.zip?x=1" gives
	 * "Paper.zip".
	 */
	public static String getUrlContrainFileName(String url) {
		String name = nullToString(url);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(slash + 1);
	}

	/** 当前登录用户的id, "" when nobody is logged in. */
	public static String getUserId() {
		XDDApplication application = XDDApplication.getInstance();
		UserModule userModule = application == null ? null : application.getUserModule();
		return userModule == null ? "" : nullToString(userModule.getUserId());
	}

	/** Bytes as short text: 512 gives "512B", 1536 gives "1.5K", 1572864 gives "1.5M". */
	public static String convertStorage(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		if (size >= gb) {
			return String.format(Locale.US, "%.1fG", (float) size / gb);
		} else if (size >= mb) {
			return String.format(Locale.US, "%.1fM", (float) size / mb);
		} else if (size >= kb) {
			return String.format(Locale.US, "%.1fK", (float) size / kb);
		}
		return size + "B";
	}

	/** The installed versionName, "" when it cannot be read. */
	public static String getVersionName(Context context) {
		try {
			return nullToString(context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getPackageVersion(Context context) {
		return getVersionName(context);
	}

	/**
	 * The installed package name. Read from the ApplicationInfo because XDDApplication overrides
	 * getPackageName with a stored value.
	 */
	public static String getPackageName(Context context) {
		return context.getApplicationInfo().packageName;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Deletes a file; for a folder, deletes everything under it and keeps the (now empty) folder.
	 */
	public static void deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.isDirectory()) {
			deleteChildren(file);
		} else if (file.exists()) {
			file.delete();
		}
	}

	private static void deleteChildren(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File child : files) {
			if (child.isDirectory()) {
				deleteChildren(child);
			}
			child.delete();
		}
	}

	/** Milliseconds as "mm:ss", e.g. 65000 gives "01:05"; zero or less gives "00:00". */
	public static String stringFormatterTime(long time) {
		long seconds = Math.max(0, time) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * "0" when the application's storage folder (SDFileManager.rootPath) exists or can be made and
	 * is writable, else a message for the user.
	 */
	public static String getSDCardState() {
		File root = new File(SDFileManager.rootPath);
		if (!root.exists()) {
			root.mkdirs();
		}
		if (root.isDirectory() && root.canWrite()) {
			return "0";
		}
		return "存储空间不可用,无法保存文件";
	}

	public static boolean isFileExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * The folder for a downloaded file: the cache folder of the application's SDFileManager, then
	 * modularName and relativePath when given. The folder is created.
	 */
	public static String getLocalCacheFolderPath(String url, String relativePath, String modularName) {
		String folder = XDDApplication.getInstance().getSdFileManager().getCachePath();
		if (!TextUtils.isEmpty(modularName)) {
			folder = folder + File.separator + modularName;
		}
		if (!TextUtils.isEmpty(relativePath)) {
			folder = folder + File.separator + relativePath;
		}
		SDFileManager.createSingleFolder(folder);
		return folder;
	}

	/** The local file of a download: the url's file name in getLocalCacheFolderPath. */
	public static String getLocalCacheFilePath(String url, String relativePath, String modularName) {
		return getLocalCacheFolderPath(url, relativePath, modularName) + File.separator
				+ getUrlContrainFileName(url);
	}

	/**
	 * The name a paper media file has after updateFileNames: ".mp3" becomes ".i" (audio),
	 * ".jpg"/".jpeg"/".png" become ".p" (picture), ".mp4" becomes ".v" (video), any case; other
	 * paths are returned as they are.
	 */
	public static String dealFileExtension(String path) {
		if (path == null) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		if (dot <= slash) {
			return path;
		}
		String extension = path.substring(dot).toLowerCase(Locale.US);
		String newExtension;
		if (extension.equals(".mp3")) {
			newExtension = ".i";
		} else if (extension.equals(".jpg") || extension.equals(".jpeg") || extension.equals(".png")) {
			newExtension = ".p";
		} else if (extension.equals(".mp4")) {
			newExtension = ".v";
		} else {
			return path;
		}
		return path.substring(0, dot) + newExtension;
	}

	/**
	 * Renames, in place and through all sub-folders, every file under folderPath whose name
	 * dealFileExtension changes.
	 */
	public static void updateFileNames(String folderPath) {
		File[] files = new File(folderPath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				updateFileNames(file.getAbsolutePath());
			} else {
				String newName = dealFileExtension(file.getName());
				if (!newName.equals(file.getName())) {
					file.renameTo(new File(file.getParentFile(), newName));
				}
			}
		}
	}

	public static int getDisplayMetricsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayMetricsHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** A new, unique picture file name, e.g. "IMG_20160901_101500_3f2a9c1e.jpg". */
	public static String getBitmapFilePath() {
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return "IMG_" + time + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
	}

	/**
	 * The login reply's start time for display, "yyyy-MM-dd HH:mm": a number is read as
	 * milliseconds, "yyyy-MM-dd HH:mm:ss" loses its seconds, anything else is returned as it is.
	 */
	public static String dateFormat(String time) {
		if (TextUtils.isEmpty(time)) {
			return time;
		}
		SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		try {
			if (TextUtils.isDigitsOnly(time)) {
				return display.format(new Date(Long.parseLong(time)));
			}
			return display.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time));
		} catch (Exception e) {
			return time;
		}
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
