/*
 * Carries the other party of an incoming VoIP call: uid, nickname, header and chat type, read
 * through getters. It is Serializable, so it can travel whole in serialized form.
 * VoipHelper.hangup reads its uid and chat type.
 */
package com.zenvidor.hongyan.android.function.voip.bean;

import java.io.Serializable;

/**
 * An incoming VoIP call.
 */
public class VoipBean implements Serializable {
    private String target_uid;
    private String target_nickname;
    private String target_header;
    private int chat_type;

    public String getTarget_uid() {
        return target_uid;
    }

    public String getTarget_nickname() {
        return target_nickname;
    }

    public String getTarget_header() {
        return target_header;
    }

    public int getChat_type() {
        return chat_type;
    }
}
