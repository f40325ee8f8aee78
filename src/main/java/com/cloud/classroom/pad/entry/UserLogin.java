/*
 * Sends exam login details to the server through the inherited request helper and turns the JSON
 * reply into a populated UserDao for a listener. checkUserAuth builds the parameter map and posts
 * it to the login endpoint. praseResoneString takes the response text and a request map, reads the
 * account, phone, exam id and exam name back from that map, and combines them with the reply's
 * fields. Only resultCode "0" with a non-empty filePath counts as success; every other outcome,
 * including a parse exception, is reported through onfault.
 */
package com.cloud.classroom.pad.entry;

import android.app.Activity;
import android.text.TextUtils;

import com.cloud.classroom.http.GetWebData;
import com.cloud.classroom.pad.bean.TestPaperBean;
import com.cloud.classroom.pad.bean.UserDao;
import com.cloud.classroom.pad.bean.UserModule;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class UserLogin extends BaseEntry {

    /**
     * Receives the parsed outcome; when it is null, praseResoneString still parses the reply but
     * drops the result.
     */
    private UserLoginListener mUserLoginListener;

    public UserLogin(Activity context, UserLoginListener mUserLoginListener) {
        super(context);
        this.mUserLoginListener = mUserLoginListener;
    }

    /**
     * 请求登录
     *
     * @param djh      考号
     * @param jtzh     手机号
     * @param examCode 考试id
     * @param fileN    考试名称
     */
    public void checkUserAuth(String djh, String jtzh, String examCode, String fileN,boolean isRememberAccount) {
        // The keys of this map are what praseResoneString later reads back: account, phone,
        // examinationId and examinationName.
        HashMap<String, String> pMap = GetWebData.userLogin(djh, jtzh, examCode, fileN);
        String requestUrlString = GetWebData.ApplicationHttpHostHeader + "api/login";

        requestStringRequest(requestUrlString, 1, pMap);
    }

    /**
     * 解析登录结果：resultCode、message、filePath、userName、startTime、user
     */
    @Override
    public void praseResoneString(String response, HashMap<String, String> requestMap) {

        // The request values come from the map passed in with the response, not from fields, so
        // they always match the request that produced this reply.
        String djh = requestMap.get("account");
        String examCode = requestMap.get("examinationId");
        String jtzh = requestMap.get("phone");
        String fileN = requestMap.get("examinationName");

        String message;
        String resultCode;

        try {
            JSONObject job = new JSONObject(response);
            // optString gives "" for a missing key, so a reply without resultCode takes the
            // failure branch instead of throwing.
            resultCode = job.optString("resultCode");
            message = job.optString("message");

            // Only "0" counts as success; "-1" and any other code are reported as a failure. A null
            // listener ends without a callback.
            if ((mUserLoginListener != null) && (resultCode.equals("0"))) {
                String filePath = job.optString("filePath");
                String userName = job.optString("userName");
                String startTime = job.optString("startTime");
                String user = job.optString("user");
                Gson gson = new Gson();
                // A malformed "user" value makes Gson throw, which lands in the catch block below
                // and is reported as the network failure.
                UserModule mUserModule = gson.fromJson(user, UserModule.class);


                // A success code without a filePath still fails: {"resultCode":"0"} leads to
                // onfault("0", "后台返回参数有误").
                if (TextUtils.isEmpty(filePath)) {
                    if (mUserLoginListener != null)
                        mUserLoginListener.onfault(resultCode, "后台返回参数有误");
                } else {
                    // The test paper's id and title are the exam id and exam name from the
                    // request, not from the server reply.
                    TestPaperBean mTestPaperBean = new TestPaperBean();
                    mTestPaperBean.setId(examCode);
                    mTestPaperBean.setTitle(fileN);
                    UserDao mUserDao = new UserDao();
                    mUserDao.setDjh(djh);
                    mUserDao.setUserModule(mUserModule);
                    mUserDao.setFilePath(filePath);
                    mUserDao.setJtzh(jtzh);
                    mUserDao.setStartTime(startTime);
                    mUserDao.setTestPaperBean(mTestPaperBean);
                    mUserDao.setUserName(userName);
                    mUserLoginListener.onScuess(resultCode, message, mUserDao);
                }
            } else if (mUserLoginListener != null) {
                if (mUserLoginListener != null)
                    mUserLoginListener.onfault(resultCode, message);
            }
        } catch (Exception e) {
            // Any exception ends here, whether from bad JSON or thrown by a listener callback, so
            // an exception inside onScuess is followed by an onfault("-1", ...) call.
            e.printStackTrace();
            resultCode = "-1";
            message = "无法获取数据,网络连接超时";
            if (mUserLoginListener != null)
                mUserLoginListener.onfault(resultCode, message);
        }
    }

    /**
     * For each response, one of these two methods is called when a listener is set, except for the
     * case above where onScuess throws and onfault follows it.
     */
    public interface UserLoginListener {
        public void onScuess(String msgCode, String msg, UserDao mUserDao);

        public void onfault(String msgCode, String msg);
    }
}
