/*
 * A Gson-mapped list of greeted beauties, each with her reply message.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import java.util.List;

/**
 * The greeted beauties, each with the greeting she sends back.
 */
public class SayHelloBeautyBackBean {
    /**
     * Null when the JSON has no beauties key.
     */
    private List<SayHelloBeauty> beauties;

    public List<SayHelloBeauty> getBeauties() {
        return beauties;
    }

    public static class SayHelloBeauty {
        /**
         * Named like the JSON key so Gson fills it.
         */
        private String beauty_uid;
        private String msg;

        public String getBeauty_uid() {
            return beauty_uid;
        }

        public String getMsg() {
            return msg;
        }
    }
}
