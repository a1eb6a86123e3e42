/*
 * Both entry points end in open, which starts a private conversation through sfApplication's IM
 * manager with the application context. openChat falls back to the sender's id as the title;
 * openChatFromPush falls back to the push's sender name.
 */
package com.zenvidor.hongyan.android.utils.net;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Opens the conversation with a message's sender, titled by whichever user info is there.
 */
public class ChatLauncher {

    public static void openChat(UserInfo cached, HongyanImUserInfo remote, Message message) {
        open(message.getSenderUserId(), title(cached, remote, message.getSenderUserId()));
    }

    public static void openChatFromPush(UserInfo cached, HongyanImUserInfo remote, PushNotificationMessage push) {
        open(push.getSenderId(), title(cached, remote, push.getSenderName()));
    }

    private static String title(UserInfo cached, HongyanImUserInfo remote, String fallback) {
        // Only nullness decides, so a cached entry with a null name still beats remote info. With
        // cached null and remote nickname "A", the title is "A".
        return cached != null ? cached.getName() : remote != null ? remote.getNickname() : fallback;
    }

    private static void open(String senderId, String title) {
        sfApplication.getImManager().startConversation(sfApplication.getAppContext(),
                Conversation.ConversationType.PRIVATE, senderId, title);
    }
}
