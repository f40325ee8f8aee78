/*
 * Groups string constants that name user roles, plus one user source value in an inner class. The
 * role fields are public static but not final, so any code can reassign them.
 */
package com.cloud.classroom.pad.bean;

import java.io.Serializable;

public class UserBeanFactory implements Serializable {

    private static final long serialVersionUID = 2130771976L;

    public static String Teacher = "teacher";
    public static String Student = "student";
    public static String UnKonwUser = "unKnow";
    public static String Parent = "parent";

    public class UserSourceFactory implements Serializable {
        private static final long serialVersionUID = -7704238891397968262L;
        public static final String TianYi = "tianyi";
    }

}
