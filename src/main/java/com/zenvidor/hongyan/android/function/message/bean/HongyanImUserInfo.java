/*
 * The Gson-mapped name and picture of one chat user, as values of UserInfoFetcher's map.
 */
package com.zenvidor.hongyan.android.function.message.bean;

public class HongyanImUserInfo {
    private String nickname;
    private String header;

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }
}
