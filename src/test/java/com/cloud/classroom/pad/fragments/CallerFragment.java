/*
 * A headless fragment that calls its base class's download, upload and account services and
 * records every callback it receives as a string. host attaches it to a fresh activity, and once
 * attached it registers the base receivers and itself as the account listener. Tests then call
 * download or upload and check events with got. The screen hooks it must provide do nothing.
 */
package com.cloud.classroom.pad.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.courseware.application.UserAccountManage;
import com.cyrevel.courseware.download.DownLoadFileListener;
import com.cyrevel.courseware.upload.UpLoadFileListener;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * A caller of BaseFragment's services, as a screen would be: it registers the base receivers and
 * the account listener, and writes down each callback it gets ("start URL", "upsuccess PATH URL"...).
 */
public class CallerFragment extends BaseFragment
		implements DownLoadFileListener, UpLoadFileListener, UserAccountManage.OnUserInfoListener {
	/**
	 * Filled in the order callbacks arrive; public so tests can check order and count as well as
	 * presence.
	 */
	public final List<String> events = new ArrayList<>();

	/** A new caller in a plain support activity. */
	public static CallerFragment host() {
		// setup runs the activity through create, start and resume before the fragment is added.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CallerFragment caller = new CallerFragment();
		// commitNow attaches the fragment before returning, so onActivityCreated and its
		// registrations have already run.
		activity.getSupportFragmentManager().beginTransaction().add(caller, "caller").commitNow();
		return caller;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers the base receivers before any download or upload, so progress broadcasts reach
		// this caller.
		registBaseReceiver(null, true, true);
		setOnGetUserInfoListener(this);
	}

	public void download(String url) {
		// Only the URL changes from call to call; the name "文件" and the empty third argument are
		// fixed.
		downLoadFile(url, "文件", "");
	}

	public void upload(String path) {
		// Every upload uses the "record" kind.
		upLoadFile(path, "record");
	}

	public boolean got(String event) {
		// Matches the whole string, so "success URL" must carry the same URL that was asked for.
		return events.contains(event);
	}

	public void onDownLoadStart(String url) { events.add("start " + url); }
	public void onDownLoadStop(String url) { events.add("stop " + url); }
	public void onDownLoadLoading(String url, long total, long current, long speed) { events.add("loading " + url); }
	public void onDownLoadFailure(String url, String error) { events.add("failure " + url); }
	public void onDownLoadSuccess(String url) { events.add("success " + url); }
	public void onDownLoadFinish(String url) { events.add("finish " + url); }
	public void onUpLoadStart(String path) { events.add("upstart " + path); }
	public void onUpLoadLoading(String path, long total, long current) { events.add("uploading " + path); }
	public void onUpLoadSuccess(String path, String url) { events.add("upsuccess " + path + " " + url); }
	public void onUpLoadFailure(String path) { events.add("upfailure " + path); }
	public void onSwitchAccount() { events.add("switch"); }
	public void onChangeUserInfo() { events.add("change"); }
	/**
	 * These screen hooks do nothing here, so only the listener callbacks leave a trace.
	 */
	public void releaseResources() { }
	public void fragmentVisiable() { }
	public void fragmentInVisiable() { }
	public void onReceiver(Intent intent) { }
}
