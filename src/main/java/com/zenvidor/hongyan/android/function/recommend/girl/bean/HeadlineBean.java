/*
 * One Gson-mapped headline, whose content is HTML.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

public class HeadlineBean {
    /**
     * HTML.
     */
    private String content;

    public String getContent() {
        return content;
    }
}
