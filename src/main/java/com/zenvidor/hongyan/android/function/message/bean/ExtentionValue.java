/*
 * Gson-mapped payloads of the custom message types. fromJson turns a parse failure into null.
 * FakeCallValueBean is Serializable so it can travel in MainActivity's fake_call extra.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.List;

/**
 * The payloads of ExtentionMessage types.
 */
public class ExtentionValue {

    /**
     * Null when the JSON does not parse.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        // Gson also gives null for null or blank input. Exceptions other than JsonParseException
        // propagate.
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Serializable is what lets startWithFakeCall put this into an intent.
     */
    public static class FakeCallValueBean implements Serializable {
        /**
         * Seconds.
         */
        private int ringDuration;
        private String header;
        private String name;
        private String beautyUid;

        public int getRingDuration() {
            return ringDuration;
        }

        public String getHeader() {
            return header;
        }

        public String getName() {
            return name;
        }

        public String getBeautyUid() {
            return beautyUid;
        }
    }

    public static class WhoSeeMeValueBean {
        /**
         * The count carried by a who-visited message.
         */
        private int num;

        public int getNum() {
            return num;
        }
    }

    public static class WakeUpOrOnlineValueBean {
        private String nickName;
        private String pushContent;
        private String portrait;
        /**
         * Null when the payload has no label key.
         */
        private List<String> label;
        private String beautyId;

        public String getNickName() {
            return nickName;
        }

        public String getPushContent() {
            return pushContent;
        }

        public String getPortrait() {
            return portrait;
        }

        public List<String> getLabel() {
            return label;
        }

        public String getBeautyId() {
            return beautyId;
        }
    }
}
