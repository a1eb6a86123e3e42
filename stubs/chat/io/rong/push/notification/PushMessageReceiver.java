// Stand-in for the chat SDK (not served): receiver base for push notifications.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "io.rong.push.intent.MESSAGE_ARRIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage m = (PushNotificationMessage) intent.getSerializableExtra("message");
        if (m != null) onNotificationMessageArrived(context, m);
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);
}
