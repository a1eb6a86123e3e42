// Stand-in for the chat SDK (not served): a push notification's payload.
package io.rong.push.notification;

import io.rong.imlib.model.Conversation;
import java.io.Serializable;

public class PushNotificationMessage implements Serializable {
    private final String senderId, senderName, pushContent;

    public PushNotificationMessage(String senderId, String senderName, String pushContent) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.pushContent = pushContent;
    }

    public String getSenderId() { return senderId; }
    public String getSenderName() { return senderName; }
    public String getPushContent() { return pushContent; }
    /**
     * The target id is fixed to the sender and the type to PRIVATE here, while the SDK's push
     * message carries its own target id and conversation type.
     */
    public String getTargetId() { return senderId; }
    public Conversation.ConversationType getConversationType() { return Conversation.ConversationType.PRIVATE; }
}
