package com.cloud.classroom.http;

import java.io.Serializable;

/**
 * A cached response as CacheManager writes it to disk: the data and the time it was stored.
 * isExpire() is true while the copy is still young enough to be used, which is how
 * CacheManager.get reads it.
 */
public class CacheRule implements Serializable {

    private static final long serialVersionUID = 1L;

    /** How long a cached copy may be used: one day. */
    private static final long CACHE_TIME = 24 * 60 * 60 * 1000L;

    private Object data;
    private long saveTime;

    public CacheRule(Object data) {
        this.data = data;
        this.saveTime = System.currentTimeMillis();
    }

    public Object getData() {
        return data;
    }

    public boolean isExpire() {
        return System.currentTimeMillis() - saveTime < CACHE_TIME;
    }
}
