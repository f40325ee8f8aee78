/*
 * Serializable record of one upload: the local file path, a target folder, the endpoint URL and an
 * integer state taken from the UpLoadFileState constants.
 */
package com.cyrevel.courseware.upload;

import java.io.Serializable;
import java.util.HashMap;

public class UpLoadFileBean implements Serializable {

    private static final long serialVersionUID = -6161708898438263320L;
    /**
     * The endpoint is read from the ssa.upload system property when each bean is built, with a
     * built-in address used when the property is unset.
     */
    private String url = System.getProperty("ssa.upload", "http://192.168.0.180:8080/openClass/attach/add");
    /**
     * Every new bean starts in wait (-11). UpLoadFileJob then sets start, uploading, and finally
     * scuess or error.
     */
    private int nState = UpLoadFileState.wait;
    private String filePath = "";
    private String webFileDir = "";

    public UpLoadFileBean(String filePath, String fileDir) {
        super();
        this.filePath = filePath;
        this.webFileDir = fileDir;
    }

    /**
     * Returns a new, empty map on every call.
     */
    public HashMap<String, String> getUpLoadParams() {
        return new HashMap<>();
    }

    public static class UpLoadFileState {
        public static final int scuess = 12; // 上传成功
        public static final int error = 13; // 异常

        public static final int start = 10; // 单个开始

        public static final int uploading = 11; // 上传中

        public static final int unneedupload = -12; // 状态返回值 不需要上传

        public static final int wait = -11; // 状态返回值 等待状态
    }

    public int getnState() {
        return nState;
    }

    public void setnState(int nState) {
        this.nState = nState;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
