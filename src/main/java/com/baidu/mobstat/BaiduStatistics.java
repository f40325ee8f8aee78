/*
 * Configures the statistics SDK before use: the app key, a channel tag, the session timeout, a
 * zero send delay, sending logs at app start, and debug logging.
 */
package com.baidu.mobstat;

import android.app.Activity;

public class BaiduStatistics {
	/**
	 * 开启百度统计服务
	 * @param act
	 */
	public static void startStatisticsService(Activity act){
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		// 这里的shy用于区分渠道
		StatService.setAppChannel(act, "shy", true);
		// 设置session间隔时间
		StatService.setSessionTimeOut(30);
		StatService.setOn(act, 1);
		StatService.setLogSenderDelayed(0);
		StatService.setSendLogStrategy(act,
				SendStrategyEnum.APP_START, 0, true);
		// 打开调试模式
		StatService.setDebugOn(true);
	}
}
