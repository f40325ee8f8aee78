package com.cloud.classroom.pad.bean;

import java.io.Serializable;

/**
 * One exam of the exam list (Gson reads "id" and "title" from the list) and the exam chosen at
 * login.
 */
public class TestPaperBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
