/*
 * Builds parameter maps for server endpoints. Each map carries the client type and protocol
 * version, and most also carry an operatorId. The host comes from the ssa.host system property and
 * falls back to the test host. Only updateAppStatus sends a request itself, through
 * HttpHelper.doRequestForString, which adds client fields and a token to the same map. The other
 * methods return maps for callers to send.
 */
package com.cloud.classroom.http;

import android.content.Context;

import com.cyrevel.math.utils.CommonUtils;

import java.util.HashMap;

public class GetWebData {
	public static final String HttpCommomHeader = "https://";
	public static final String HttpTestHeader = HttpCommomHeader
			+ "192.168.0.2/ssa/";
	public static final String HttpOfficeHeader = HttpCommomHeader
			+ "service.example/ssa/";
    /**
     * Not final, so it can be reassigned at runtime. Without the ssa.host property, requests go to
     * the test host.
     */
    public static String ApplicationHttpHostHeader = System.getProperty("ssa.host", HttpTestHeader);
	/**
	 * Sent as appType in every map built below.
	 */
	public static final String Android = "HD"; // 客户端类型为
												// 平板/Android
	public static final String IOS = "ipad"; // 客户端类型为 平板/ios
	public static final String HttpVersion = "1.0";
	
	public static final String AppType = "appType";
	public static final String Version = "version";
	public static final String OperatorId = "operatorId";
	
	public static final String IMAGE = "image";
	public static final String AUDIO = "sound";
	public static final String VIDEO = "video";
	public static final String FILE = "file";
	public static final String MediaFile = "mediaFile";

	/**
	 * djh is sent as account and jtzh as phone. operatorId is fixed at "-999", the same
	 * placeholder HttpHelper uses when no user is logged in.
	 */
	public static HashMap<String, String> userLogin(String djh, String jtzh,
			String testCode, String testName) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", djh);
		params.put("phone", jtzh);
		params.put("examinationId", testCode);
		params.put("examinationName", testName);
		params.put("operatorId", "-999");
		params.put("appType", Android);
		params.put("version", HttpVersion);
		return params;

	}
	/**
	 * 分组内助教选择一个答题者
	 * @param djh
	 * @param jtzh
	 * @param testCode
	 * @param testName
	 * @return
	 */
	public static HashMap<String, String> startDoTopic(String djh, String jtzh,
			String testCode, String testName) {

		// Builds the same map, with the same keys, as userLogin.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", djh);
		params.put("phone", jtzh);
		params.put("examinationId", testCode);
		params.put("examinationName", testName);
		params.put("operatorId", "-999");
		params.put("appType", Android);
		params.put("version", HttpVersion);
		return params;

	}
	
	
	public static HashMap<String, String> chooseRole(String userId, String userType,String schoolId) {

		// operatorId is read from CommonUtils.getUserId() when the map is built, not when it is
		// sent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("schoolId", schoolId);
		params.put("userType", userType);
		params.put("appType", Android);
		params.put("operatorId", CommonUtils.getUserId());
		params.put("version", HttpVersion);
		return params;

	}
	
	
	/**
	 * This is a blocking network call, so it must not run on the main thread. It returns the raw
	 * response body, or "" when the request fails or act is a finishing Activity.
	 */
	public static String updateAppStatus(Context act, String status) throws Exception {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appCode", status);
		params.put("sourceType", "pt");
		params.put("appType", Android);
		params.put("operatorId", CommonUtils.getUserId());
		params.put("version", HttpVersion);

		String url = ApplicationHttpHostHeader + "source/getAppVersion";

		String responseStr = HttpHelper.doRequestForString(act, url,
				HttpHelper.HTTP_POST, params);
		return responseStr;
	}
	
	public static HashMap<String, String> saveActive(String type, String bookCode,String chapterCode,
			String sectionCode,String writing,String userName) {

		// The keys differ from the argument names: type goes to userId, chapterCode to classId,
		// sectionCode to school and writing to remark. bookCode is not sent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", type);
		params.put("classId", chapterCode);
		params.put("school", sectionCode);
		params.put("remark", writing);
		params.put("userName", userName);
		params.put("appType", Android);
		params.put("operatorId", CommonUtils.getUserId());
		params.put("version", HttpVersion);
		return params;

	}
	
	
	public static HashMap<String, String> getShareRecordList(String type, String bookCode,String chapterCode,
			String sectionCode) {

		// Sends only school and classId plus client fields, with no operatorId.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("school", sectionCode);
		params.put("classId", chapterCode);
		params.put("appType", Android);
		params.put("version", HttpVersion);
		return params;

	}
	
	
	/**
	 * 清空答题记录
	 * @param bookCode
	 * @param classId
	 * @return
	 */
	public static HashMap<String, String> cleanReocrd(String bookCode,String classId) {

		// Sends no operatorId.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bookCode", bookCode);
		params.put("classId", classId);
		params.put("appType", Android);
		params.put("version", HttpVersion);
		return params;

	}
	/**
	 * 清空最新操作
	 * @param bookCode
	 * @param classId
	 * @return
	 */
	public static HashMap<String, String> cleanActive(String bookCode,String classId) {

		// bookCode is sent under the key school.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("school", bookCode);
		params.put("classId", classId);
		params.put("appType", Android);
		params.put("operatorId", CommonUtils.getUserId());
		params.put("version", HttpVersion);
		return params;

	}
	/**
	 * 获取试卷内容
	 * @return
	 */
	public static HashMap<String, String> getTestPager() {

		// Holds only the common fields.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appType", Android);
		params.put("operatorId", CommonUtils.getUserId());
		params.put("version", HttpVersion);
		return params;

	}
	
	
	public static HashMap<String, String> commitTestPaper(String djh, String jtzh,
			String testCode,long duration, String topicArray) {

		// duration is sent as its decimal string, and topicArray is passed through unchanged.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", djh);
		params.put("phone", jtzh);
		params.put("examinationId", testCode);
		params.put("duration", duration+"");
		params.put("topicArray", topicArray);
		params.put("appType", Android);
		params.put("operatorId", CommonUtils.getUserId());
		params.put("version", HttpVersion);
		return params;

	}
}
