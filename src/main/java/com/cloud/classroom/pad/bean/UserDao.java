/*
 * Holds a user's session data: a name, a module object, a file path, the current test paper, and
 * the djh, jtzh and startTime strings. getFilePath adjusts the stored path according to the host
 * the app is configured for.
 */
package com.cloud.classroom.pad.bean;

import com.cloud.classroom.http.GetWebData;

import java.io.Serializable;

public class UserDao implements Serializable {

    private static final long serialVersionUID = -5516785980759845554L;

    private UserModule userModule;

    private String filePath = "";
    private String userName = "";
    private TestPaperBean testPaperBean;
    private String djh = "";

    public String getJtzh() {
        return jtzh;
    }

    public void setJtzh(String jtzh) {
        this.jtzh = jtzh;
    }

    public void setUserModule(UserModule userModule) {
        this.userModule = userModule;
    }

    public UserModule getUserModule() {
        // Never returns null. When no module was set, a fresh UserModule is created on each call,
        // and changes made to it are not stored.
        return userModule == null ? new UserModule() : userModule;
    }

    private String  jtzh = "",startTime="";

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getFilePath() {
        // When GetWebData.ApplicationHttpHostHeader equals one specific host value, returns that
        // host plus "api/" plus the stored path. For any other host the stored path is returned
        // unchanged.
        return GetWebData.ApplicationHttpHostHeader
                .equals("https://192.168.0.2/ssa/") ? GetWebData.ApplicationHttpHostHeader
                + "api/" + filePath
                : filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDjh() {
        return djh;
    }

    public void setDjh(String djh) {
        this.djh = djh;
    }

    public TestPaperBean getTestPaperBean() {
        return testPaperBean;
    }

    public void setTestPaperBean(TestPaperBean testPaperBean) {
        this.testPaperBean = testPaperBean;
    }


}
