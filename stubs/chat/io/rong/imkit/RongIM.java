// Stand-in for the chat SDK (not served): SDK entry plus an in-memory store playing the chat server.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    public interface ResultCallback<T> { void onSuccess(T t); }

    public interface OnReceiveMessageListener { boolean onReceived(Message message, int left); }

    private static RongIM instance;
    private static OnReceiveMessageListener listener;

    // Messages per conversation (key type:targetId); the conversation list holds target ids.
    private final Map<String, List<Message>> store = new HashMap<>();
    private final List<String> conversations = new ArrayList<>();

    public static void init(Context context) { instance = new RongIM(); }

    public static RongIM getInstance() { return instance; }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener l) { listener = l; }

    private static String key(Conversation.ConversationType type, String targetId) { return type + ":" + targetId; }

    public synchronized Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                              MessageContent content, ResultCallback<Message> callback) {
        Message m = Message.obtain(targetId, type, content);
        m.setSenderUserId(senderUserId);
        store(m);
        if (callback != null) callback.onSuccess(m);
        return m;
    }

    private synchronized void store(Message m) {
        String k = key(m.getConversationType(), m.getTargetId());
        List<Message> list = store.get(k);
        if (list == null) store.put(k, list = new ArrayList<>());
        list.add(m);
        if (!conversations.contains(m.getTargetId())) conversations.add(m.getTargetId());
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean had;
        // The type argument is ignored, so any conversation with this target id leaves the list,
        // while the SDK removes only the conversation of the given type.
        synchronized (this) { had = conversations.remove(targetId); }
        if (callback != null) callback.onSuccess(had);
    }

    public synchronized List<String> getConversationList() { return new ArrayList<>(conversations); }

    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = store.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Intent i = new Intent().setClassName(context.getPackageName(),
                "com.zenvidor.hongyan.android.function.message.ImConversationActivity");
        i.putExtra("targetId", targetId).putExtra("title", title).putExtra("conversationType", type.name());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void refreshUserInfoCache(UserInfo info) { RongContext.getInstance().putUserInfo(info); }

    // Plays the server delivering an incoming message.
    public void receive(Message message) {
        store(message);
        if (listener != null) listener.onReceived(message, 0);
    }

    // Plays the push service.
    public void deliverPush(Context context, PushNotificationMessage push) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName()).putExtra("message", push));
    }
}
