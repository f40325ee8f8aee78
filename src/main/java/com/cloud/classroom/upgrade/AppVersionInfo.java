package com.cloud.classroom.upgrade;

import java.io.Serializable;

/**
 * The newest version record that Gson reads from the server's "sourceInfo"; CheckAppUpdate sets
 * result to "enable" or "disable" after comparing it with the installed version.
 */
public class AppVersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String version;
    private String summary;
    private String sourceUrl;
    /** "1": the user must upgrade, "0": the user may decline. */
    private String forceUpgrade;
    String result;

    public String getVersion() {
        return version;
    }

    public String getSummary() {
        return summary;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getForceUpgrade() {
        return forceUpgrade;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
