/*
 * Holds one student's record as a Serializable bean: an id, a name, a stored file path, an integer
 * score and a free-text remark. The remark also stores a JSON array that getTopicList turns into
 * ChoiceTopicBean objects. getPlayFilePath builds a playable address from the relative file path.
 */
package com.cloud.classroom.pad.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassStudentBean implements Serializable {
    private static final long serialVersionUID = 683391714945395832L;
    /**
     * The fields start as empty strings, so the getters return "" rather than null unless a setter
     * is given null.
     */
    private String userId = "", userName = "";
    private String filePath = "";
    private int score = 0;
    private String remark = "";

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns "" when filePath is null or empty; otherwise it puts a fixed upload location in
     * front, so filePath is expected to be relative to that location.
     */
    public String getPlayFilePath() {
        return TextUtils.isEmpty(filePath) ? "" : "http://show.classroom.example/ssa/test/upload/" + filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void addScore() {
        // Increments in place with no upper bound; past Integer.MAX_VALUE the score wraps to a
        // negative value.
        score++;
    }

    /**
     * Reads remark as a JSON array of ChoiceTopicBean. On a parse error, or an empty remark that
     * Gson reads as null, the exception is logged and the initial empty list is returned.
     */
    public List<ChoiceTopicBean> getTopicList() {
        List<ChoiceTopicBean> topicList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // Gson builds a new list on each call, so edits to the returned list are not written
            // back into remark.
            List<ChoiceTopicBean> parsed = gson.fromJson(remark, new TypeToken<List<ChoiceTopicBean>>() {
            }.getType());
            if (parsed != null) {
                topicList = parsed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topicList;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
