/*
 * One Gson-mapped girl of the top strip.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

public class VideoAuthenticateGirlBean {
    /**
     * An int, whereas the other beans and GirlRecommendHelper hold uids as strings.
     */
    private int uid;
    private String nickname;
    private String header;

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }
}
