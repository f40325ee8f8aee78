/*
 * Pairs a server address with a display name; both are set only through the constructor and read
 * through getters.
 */
package com.cloud.classroom.pad.bean;

import java.io.Serializable;

public class IPConfigBean implements Serializable {

    private static final long serialVersionUID = -3465929641042960189L;
    private String ip = "", ipName = "";

    public IPConfigBean(String ip, String ipName) {
        super();
        this.ip = ip;
        this.ipName = ipName;
    }

    public String getIp() {
        return ip;
    }

    public String getIpName() {
        return ipName;
    }

}
