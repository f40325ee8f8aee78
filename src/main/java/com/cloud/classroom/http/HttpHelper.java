/*
 * Sends blocking HTTP GET or POST requests with the Apache HttpClient and returns the body as a
 * string or an entity. The string path first adds client version, package and Android version to
 * the caller's map. If no user is logged in, it replaces any operatorId or userId with "-999". It
 * then signs the map with encryptToken and sends it. doRequestForEntity builds the request, sets
 * timeouts and the system proxy when not on Wi-Fi, and turns a 401 or an exception into a null
 * entity, which the string path returns as "". The caller's map is changed in place.
 */
package com.cloud.classroom.http;

import android.app.Activity;
import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.pad.bean.UserModule;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.MD5Util;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * @ClassName: HttpHelper
 * @Description: HTTP网络数据请求引擎
 * 
 */
public class HttpHelper {
	private static final String HttpHelperTag = "classroom";
	/**
	 * Timeouts in milliseconds: 30 s to connect and 40 s for socket reads.
	 */
	private static final int mTimeoutConnection = 30000;
    private static final int mTimeoutSocket = 40000;
	/**
	 * Values for remoteType. Any other value builds no request.
	 */
	public static final int HTTP_POST = 0;
	public static final int HTTP_GET = 1;
	public static final String Token = "token";
	public static final String ClientVersion = "clientVersion";
	public static final String ClientPackage = "clientPackage";
	public static final String SystemVersion = "systemVersion";
	
	/*加密字段*/
	public static String encryptToken(Map<String, String> hashMap){
		UserModule mUserModule=XDDApplication.getInstance().getUserModule();
	
		
		// Keys are sorted so the signature does not depend on HashMap order. The signed string is
		// the token followed by each key and value. For example, token "t" with {b=2, a=1} signs
		// "ta1b2".
		Object[] key_arr = hashMap.keySet().toArray(); 
		Arrays.sort(key_arr);
		StringBuffer stringBuffer =new StringBuffer();
		stringBuffer.append(CommonUtils.nullToString(mUserModule.getToken()));
		for (Object key : key_arr) {
			stringBuffer.append(key);
			Object value = hashMap.get(key);
			stringBuffer.append(value);
		}
		// Keeps characters 8 to 23 of the MD5 string, a 16-character token.
		return MD5Util.getMD5Code(stringBuffer.toString()).subSequence(8, 24).toString();
	}
	
	/**
	 * Adds the same three client fields as doRequestForString, but skips the user checks and the
	 * token. It changes and returns the same map.
	 */
	public static HashMap<String, String> addDefaultParams(Context act, HashMap<String, String> hashMap){
		
		hashMap.put(ClientVersion, CommonUtils.getPackageVersion(act));
		hashMap.put(ClientPackage, CommonUtils.getPackageName(act));
		
		hashMap.put(SystemVersion,CommonUtils.getAndroidVersion());
		return hashMap;
		
	}
	/**
	 * 请求数据返回String
	 * @param urlPath 请求路径url
	 * @param remoteType 请求类型
	 * @param hashMap 请求参数
	 * @return
	 */
	public static String doRequestForString(Context act, String urlPath,
			int remoteType, HashMap<String, String> hashMap) {
		int mTimeoutConnection = 30000;
		int mTimeoutSocket = 40000;
		
		// Client fields are added before signing so the token covers them.
		hashMap.put(ClientVersion, CommonUtils.getPackageVersion(act));
		hashMap.put(ClientPackage, CommonUtils.getPackageName(act));
		
		hashMap.put(SystemVersion,CommonUtils.getAndroidVersion());
		
		
		UserModule mUserModule=XDDApplication.getInstance().getUserModule();

		// With no logged-in user, an existing operatorId is forced to "-999". A key missing from
		// the map is not added.
		if(TextUtils.isEmpty(mUserModule.getUserId())&&hashMap.containsKey("operatorId")){
			hashMap.put("operatorId", "-999");
		}
		// userId gets the same treatment, unless it is already "-999".
		if(TextUtils.isEmpty(mUserModule.getUserId())&&hashMap.containsKey("userId")&&!hashMap.get("userId").equals("-999")){
			hashMap.put("userId", "-999");
		}
		
		// Signing must come after every other put, because the token covers the keys present at
		// that moment. The token key itself is added afterwards and is not signed.
		String tokenScrect=encryptToken(hashMap);
		hashMap.put(Token, tokenScrect);
		
		
		return doRequestForString(act, urlPath, remoteType, hashMap,
				mTimeoutConnection, mTimeoutSocket);
	}

	/**
	 * 
	 * @param urlPath
	 * @param remoteType
	 * @param hashMap
	 * @param mTimeoutConnection
	 * @param mTimeoutSocket
	 * @return
	 */
	public static String doRequestForString(Context act, String urlPath,
			int remoteType, HashMap<String, String> hashMap,
			int mTimeoutConnection, int mTimeoutSocket) {
		// Stays "" if the entity is null or reading it fails.
		String result = "";
		try {
			HttpEntity entity = doRequestForEntity(act, urlPath, remoteType,
					hashMap, mTimeoutConnection, mTimeoutSocket);
			if (entity != null){
				result = EntityUtils.toString(entity, "UTF-8");
			}else{
				result = "";
			}
		
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.v(HttpHelperTag, result);
		// A finishing Activity gets "" even after a successful request. Other contexts, including
		// null, get the body.
		if(act!=null&& act instanceof Activity){//如果Activity正在结束，则返回空
			Activity mAct=(Activity)act;
			if(mAct.isFinishing()){
				return "";
			}
		}
		return result;
	}

	
	/**
	 * 
	 * @param urlPath
	 * @param remoteType
	 * @param hashMap
	 * @return
	 */
	public static HttpEntity doRequestForEntity(Context act, String urlPath,
			int remoteType, HashMap<String, String> hashMap) {
		int mTimeoutConnection = 30000;
		int mTimeoutSocket = 40000;
		return doRequestForEntity(act, urlPath, remoteType, hashMap,
				mTimeoutConnection, mTimeoutSocket);
	}

	/**
	 * 
	 * @param urlPath
	 * @param remoteType
	 * @param hashMap
	 * @param mTimeoutConnection
	 * @param mTimeoutSocket
	 * @return
	 */
	public static HttpEntity doRequestForEntity(Context act, String urlPath,
			int remoteType, HashMap<String, String> hashMap,
			int mTimeoutConnection, int mTimeoutSocket) {
		HttpEntity entity = null;
		// urlTag only builds a readable log line of the POST params. It is never sent, and its
		// values are not encoded.
		String urlTag = urlPath + "?";
		try {
			HttpUriRequest httpRequest = null;
			if (remoteType == HTTP_POST) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Iterator<Map.Entry<String, String>> iter = hashMap.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					params.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));
					// The first param has no leading "&" because urlTag holds no "=" yet.
					if (!urlTag.contains("=")) {
						urlTag = urlTag + entry.getKey() + "="
								+ entry.getValue();
					} else {
						urlTag = urlTag + "&" + entry.getKey() + "="
								+ entry.getValue();
					}
				}
				Log.v(HttpHelperTag, urlTag);

				HttpPost postRequest = new HttpPost(urlPath);
				// The POST body is form-encoded in UTF-8 from the same entries.
				HttpEntity entitry = new UrlEncodedFormEntity(params, "UTF-8");
				postRequest.setEntity(entitry);
				httpRequest = postRequest;
			} else if (remoteType == HTTP_GET) {
				if (hashMap != null) {
					Iterator<Map.Entry<String, String>> iter = hashMap.entrySet()
							.iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();

						// Each key and value is URL-encoded in UTF-8, and "?" is added only if
						// urlPath has none. For example, "a/b" with {x=1} becomes "a/b?x=1".
						if (!urlPath.contains("?")) {
							urlPath = urlPath + "?" + URLEncoder.encode(entry.getKey(), "UTF-8") + "="
									+ URLEncoder.encode(entry.getValue(), "UTF-8");
						} else {
							urlPath = urlPath + "&" + URLEncoder.encode(entry.getKey(), "UTF-8") + "="
									+ URLEncoder.encode(entry.getValue(), "UTF-8");
						}
					}
				}
				Log.v(HttpHelperTag, urlPath);

				// 创建 GET 请求
				HttpGet httpGet = new HttpGet(urlPath);
				httpRequest = httpGet;
			}
			HttpParams httpParameters = new BasicHttpParams();
			// 设置请求超时
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					mTimeoutConnection);
			// 设置回应超时
			HttpConnectionParams.setSoTimeout(httpParameters, mTimeoutSocket);
			// A new client is created for each call and carries the timeouts set above.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			// 非WiFi且有系统代理时使用代理
			if (!NetWorkHelper.isWifiConnected(act)
					&& Proxy.getDefaultHost() != null) {
				HttpHost proxy = new HttpHost(Proxy.getDefaultHost(),
						Proxy.getDefaultPort());
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// A 401 returns null, as a failure does. Any other status, such as 404 or 500, returns
			// its body.
			if (statusCode != 401) {
				entity = httpResponse.getEntity();
			}
		} catch (Exception e) {
			// Failures are printed and give a null entity, so callers cannot tell a timeout from a
			// 401.
			if(e!=null&&e.getMessage()!=null){
				System.out.println("Exception==>" + e.getMessage());
				entity = null;
			}
		}
		return entity;
	}

}
