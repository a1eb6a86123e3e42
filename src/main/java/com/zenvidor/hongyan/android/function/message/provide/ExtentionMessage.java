package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imlib.model.MessageContent;

/**
 * The app's own chat message: a type (3 who visited, 4 fake call, 7 VoIP call, 9 wake-up) and its
 * JSON payload.
 */
public class ExtentionMessage extends MessageContent {
    private int type;
    private String msgInfo;

    public ExtentionMessage(int type, String msgInfo) {
        this.type = type;
        this.msgInfo = msgInfo;
    }

    public int getType() {
        return type;
    }

    public String getMsgInfo() {
        return msgInfo;
    }
}
