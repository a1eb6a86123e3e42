/*
 * Picks notification text by content type. A TextMessage shows its own body, an ExtentionMessage
 * of type 4 or 7 shows the call-invite string, and everything else shows the generic new-message
 * string. Push messages show their push content unchanged.
 */
package com.zenvidor.hongyan.android.utils;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushNotificationMessage;

/**
 * The one-line text that a notification shows for a message.
 */
public class MessageFormatter {

    public static String format(Message message) {
        if (message.getContent() instanceof TextMessage) {
            return ((TextMessage) message.getContent()).getContent();
        }
        if (message.getContent() instanceof ExtentionMessage) {
            int type = ((ExtentionMessage) message.getContent()).getType();
            // Any other extension type falls through to the generic new-message text.
            if (type == 4 || type == 7) {
                return ColorUtils.getString(R.string.str_call_invite);
            }
        }
        return ColorUtils.getString(R.string.str_new_message);
    }

    public static String formatPush(PushNotificationMessage pushMessage) {
        return pushMessage.getPushContent();
    }
}
