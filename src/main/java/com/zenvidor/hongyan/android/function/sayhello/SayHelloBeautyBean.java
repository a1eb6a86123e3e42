/*
 * Plain data holder for a say-hello candidate's user id, header and nickname. It has getters only
 * and no setters.
 */
package com.zenvidor.hongyan.android.function.sayhello;

/**
 * A say-hello candidate.
 */
public class SayHelloBeautyBean {
    private int beauty_uid;
    private String header;
    private String nickname;

    public int getBeauty_uid() {
        return beauty_uid;
    }

    public String getHeader() {
        return header;
    }

    public String getNickname() {
        return nickname;
    }
}
