package com.cloud.classroom.pad.bean;

import java.io.Serializable;

/**
 * The logged-in student: Gson fills it from the login reply's "user" object and it is kept in the
 * preferences as Gson JSON. The field names are the JSON keys.
 */
public class UserModule implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String token;
    private String userSex;
    private String age;
    private String school;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserSex() {
        return userSex;
    }

    public String getAge() {
        return age;
    }

    public String getSchool() {
        return school;
    }
}
