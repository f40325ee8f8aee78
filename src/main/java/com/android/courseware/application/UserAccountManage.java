/*
 * Static helpers for account changes, built on two preference stores. UserSharedPreferences holds
 * the user JSON, and AccountLoginPreferences holds the account and password. The login variants
 * differ in what they cache: userLogin saves real credentials plus JSON, otherPlatformLogin and
 * registUser save empty credentials plus JSON, and userQuickLogin saves only the JSON.
 * exitUserAccount clears both stores and the application's user module, then calls
 * sendSwitchAccountBroadcast, which resets downloads and SD folders before broadcasting
 * SwitchAccountAction.
 */
package com.android.courseware.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cloud.classroom.pad.bean.UserModule;
import com.cloud.classroom.pad.sharedpreferences.AccountLoginPreferences;
import com.cloud.classroom.pad.sharedpreferences.UserSharedPreferences;
import com.google.gson.Gson;
import com.cyrevel.math.utils.SDFileManager;

public class UserAccountManage {
	/** 跳转到登录界面的Key */
	public static final String FromClass = "fromClass";
	/** 是否显示返回操作按钮 */
	public static final String HasBackButton = "hasBackButton";
	/** 切换账户广播Action */
	public static final String SwitchAccountAction = "SwitchAccountAction";
	/**
	 * Extra key for the user id carried by the switch-account broadcast.
	 */
	public static final String UserId = "UserId";
	/**
	 * Action broadcast after fresh user JSON has been cached.
	 */
	public static final String UpdateUserInformationAction = "UpdateUserInformationAction";

	public interface OnUserInfoListener {
		void onSwitchAccount();

		void onChangeUserInfo();
	}

	/**
	 * 初始化新账户数据
	 * 
	 * @param mContext
	 */
	public static void switchAccountInitApplication(Context mContext) {

		// 清除下载文件
		XDDApplication.getInstance().delteAllDownloads();
		// 生产SDCard管理类
		SDFileManager mSDFileManager = new SDFileManager();
		// 创建SD卡文件夹
		mSDFileManager.createFolder();
		// The new manager replaces the application's instance only after createFolder has run on
		// it.
		XDDApplication.getInstance().setSdFileManager(mSDFileManager);

	}

	/**
	 * 发送切换账户广播
	 * 
	 * @param mContext
	 * @param fromClassName
	 *            :从哪个Activity跳转过来的类名
	 */
	public static void sendSwitchAccountBroadcast(Context mContext,
			String fromClassName) {

		// The reset happens before the broadcast, so receivers act after downloads are cleared and
		// the folders are recreated.
		switchAccountInitApplication(mContext);
		Intent it = new Intent(SwitchAccountAction);
		Bundle bundle = new Bundle();
		bundle.putString(FromClass, fromClassName);
		// On the exitUserAccount path this runs after clearUserModule, so the id comes from
		// whatever module the application holds after clearing.
		bundle.putString(UserId, XDDApplication.getInstance().getUserModule()
				.getUserId());
		it.putExtras(bundle);
		mContext.sendBroadcast(it);
	}

	/**
	 * 跳转到登录界面
	 * 
	 * @param mContext
	 * @param className
	 * @param hasBackButton
	 */
	public static void startLoginActivity(Context mContext, String className,
			boolean hasBackButton) {
		Bundle pBundle = new Bundle();
		pBundle.putBoolean(UserAccountManage.HasBackButton, hasBackButton);
		// LoginActivty reads this key into its fromClass field.
		pBundle.putString(UserAccountManage.FromClass, className);

		Intent intent = new Intent(mContext, LoginActivty.class);
		intent.putExtras(pBundle);
		mContext.startActivity(intent);

	}

	/**
	 * 更新账户信息
	 * 
	 * @param mContext
	 * @param userInfoData
	 *            :用户信息Json字符串
	 */
	public static void sendUpdataAccountBroadcast(Context mContext,
			String userInfoData) {
		// 保存用户登录信息
		UserSharedPreferences
				.catchUserBean(mContext, userInfoData);

		// 发送用户信息更新广播
		Intent it = new Intent(UpdateUserInformationAction);
		// The broadcast carries no extras, so receivers must read the user data from the cached
		// preferences.
		mContext.sendBroadcast(it);
	}

	/**
	 * 退出账户
	 * 
	 * @param mContext
	 */
	public static void exitUserAccount(Context mContext) {

		// 清除用户登录信息
		UserSharedPreferences.clearUserPreferences(mContext);
		// Both stores are cleared before the switch broadcast goes out.
		AccountLoginPreferences.clearAccount(mContext);

		XDDApplication.getInstance().clearUserModule();

		// The fixed caller name "SettingActivty" is sent as FromClass.
		UserAccountManage.sendSwitchAccountBroadcast(mContext,
				"SettingActivty");
	}

	/**
	 * @category 获取用户信息实体类
	 * @param mContext
	 * @return
	 */
	public static UserModule getUserModule(Context mContext) {
		// Returns the application's in-memory module; mContext is not used to read preferences.
		UserModule mUserModule = XDDApplication.getInstance().getUserModule();

		return mUserModule;

	}
	/**
	 * 缓存用户数据
	 * 
	 * @param mContext
	 * @param mUserModule
	 */
	public static void catchUserJsonStr(Context mContext,
			UserModule mUserModule) {
		Gson gson = new Gson();
		// Gson turns the module's fields into JSON, stored under the same entry as the JSON
		// strings the login variants save.
		String json = gson.toJson(mUserModule);
		// 保存用户登录信息
		UserSharedPreferences.catchUserBean(mContext, json);

	}

	/**
	 * 使用其他账号登录，缓存用户数据。
	 * 
	 * @param mContext
	 * @param userJsonData
	 */
	public static void otherPlatformLogin(Context mContext, String userJsonData) {
		// 保存用户登录信息
		AccountLoginPreferences.catchAccount(mContext, "", "");
		// The account and password are overwritten with empty strings, so no credentials saved by
		// an earlier userLogin remain.
		UserSharedPreferences.catchUserBean(mContext, userJsonData);
	}

	/**
	 * 注册新账户，缓存用户数据。
	 * 
	 * @param mContext
	 * @param userJsonData
	 */
	public static void registUser(Context mContext, String userJsonData) {
		// As in otherPlatformLogin, the cached credentials are blanked before the new user JSON is
		// stored.
		AccountLoginPreferences.catchAccount(mContext, "", "");
		// 保存用户登录信息
		UserSharedPreferences.catchUserBean(mContext, userJsonData);
	}

	/**
	 * @category 修改密码成功后调用此方法
	 * 
	 * @param mContext
	 * @param newPassword
	 */
	public static void changePassword(Context mContext, String newPassword) {
		// Only the stored password changes; the account name and user JSON are left as they are.
		AccountLoginPreferences.catchPassword(mContext, newPassword);
	}

	/**
	 * 快速登录 ，缓存用户数据。不发送账户切换广播。
	 * 
	 * @param mContext
	 * @param userJsonData
	 */
	public static void userQuickLogin(Context mContext, String userJsonData) {
		// 保存用户登录信息
		UserSharedPreferences.catchUserBean(mContext, userJsonData);
	}

	/**
	 * 本地账户登录，缓存用户数据。
	 * 
	 * @param mContext
	 * @param account
	 * @param password
	 * @param userJsonData
	 */
	public static void userLogin(Context mContext, String account,
			String password, String userJsonData) {

		// 缓存登录用户和密码
		AccountLoginPreferences.catchAccount(mContext, account, password);
		// 保存用户登录信息
		UserSharedPreferences.catchUserBean(mContext, userJsonData);
	}
}
