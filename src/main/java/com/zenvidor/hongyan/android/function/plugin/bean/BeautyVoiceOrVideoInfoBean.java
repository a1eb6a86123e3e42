package com.zenvidor.hongyan.android.function.plugin.bean;

/**
 * A beauty's prices; msg_price is what one message to her costs.
 */
public class BeautyVoiceOrVideoInfoBean {
    private int msg_price;

    public int getMsg_price() {
        return msg_price;
    }
}
