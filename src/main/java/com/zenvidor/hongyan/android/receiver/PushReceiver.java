/*
 * Hooks the push library's notification-arrival callback and forwards the whole message to the
 * LockedScreenNotifier singleton.
 */
package com.zenvidor.hongyan.android.receiver;

import android.content.Context;

import com.zenvidor.hongyan.android.function.message.LockedScreenNotifier;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Shows each offline push on the lock-screen notifier.
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        LockedScreenNotifier.getInstance().showPushMessage(message);
        // True is returned for every message, whatever the notifier did with it.
        return true;
    }
}
