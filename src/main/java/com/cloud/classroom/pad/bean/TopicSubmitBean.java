/*
 * Records one topic's answer for submission: its id, the time spent, the chosen option ids and a
 * per-tip list. initTopicTipSubmit seeds the tip list from ChoiceTopicTipBean entries.
 * getTopicTipSubmitBean looks up an entry by tip id so its counters can be updated.
 * setSelectOptionIds marks the topic as done, and Gson serializes the tip list under the JSON name
 * littleTipList.
 */
package com.cloud.classroom.pad.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicSubmitBean implements Serializable {

    private static final long serialVersionUID = -7039561667382544931L;

    private String id = "";
    private long duration = 0;
    private String selectOptionIds = "";
    /**
     * Gson writes and reads this field as "littleTipList", so the JSON key differs from the Java
     * field name.
     */
    @SerializedName(value = "littleTipList")
    private List<TopicTipSubmitBean> topicTipSubmit = new ArrayList<TopicTipSubmitBean>();
    private boolean done = false;

    public TopicSubmitBean(String id) {
        super();
        this.id = id;
    }

    /**
     * Returns the live list, not a copy, so edits made by callers change what is submitted.
     */
    public List<TopicTipSubmitBean> getTopicTipSubmit() {
        return topicTipSubmit;
    }

    public String getId() {
        return id;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSelectOptionIds() {
        return selectOptionIds;
    }

    /**
     * Any value, including an empty string, sets done to true; no method sets done back to false.
     */
    public void setSelectOptionIds(String selectOptionIds) {
        this.selectOptionIds = selectOptionIds;
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public void initTopicTipSubmit(
            List<ChoiceTopicTipBean> choiceTopicTipList) {
        // Clearing first makes a repeated call replace the entries rather than append to them.
        // Each new entry copies the topic id, tip id and show name, and its counters start at
        // zero. A null list throws NullPointerException.
        topicTipSubmit.clear();
        for (ChoiceTopicTipBean choiceTopicTipBean : choiceTopicTipList) {
            topicTipSubmit
                    .add(new TopicTipSubmitBean(
                            choiceTopicTipBean.getTopicId(),
                            choiceTopicTipBean.getId(),
                            choiceTopicTipBean.getShowName()));
        }
    }

    public TopicTipSubmitBean getTopicTipSubmitBean(String id) {
        // Linear search that returns the first entry whose id equals the argument, or null when
        // none matches; an entry with a null id throws here.
        for (TopicTipSubmitBean topicTipSubmitBean : topicTipSubmit) {
            if (topicTipSubmitBean.getId().equals(id)) {
                return topicTipSubmitBean;
            }
        }
        return null;
    }

    public static class TopicTipSubmitBean implements Serializable {
        private static final long serialVersionUID = -7213492034459261972L;
        private String id = "";
        /**
         * String counterparts of littleCount and littleDuration, defaulting to "0". They have
         * setters but no getters, and nothing here keeps them in step with the numeric fields.
         */
        private String littleTipCount = "0";
        private String littleTipDuration = "0";
        private int littleCount = 0;
        private long littleDuration = 0;
        private String showName = "";
        private String topicId="";

        public TopicTipSubmitBean(String topicId,String id, String showName) {
            super();
            this.id = id;
            this.topicId = topicId;
            this.showName = showName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getLittleCount() {
            return littleCount;
        }

        public void setLittleCount(int littleCount) {
            this.littleCount = littleCount;
        }

        public long getLittleDuration() {
            return littleDuration;
        }

        public void setLittleDuration(long littleDuration) {
            this.littleDuration = littleDuration;
        }

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }

        public void setLittleTipCount(String littleTipCount) {
            this.littleTipCount = littleTipCount;
        }

        public void setLittleTipDuration(String littleTipDuration) {
            this.littleTipDuration = littleTipDuration;
        }

        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

    }

}
