/*
 * Shows a message card over the lock screen in a system-level window added through WindowManager,
 * for both in-app RongIM messages and offline push messages. One shared instance holds the current
 * message or push, its sender and any parsed VoIP payload. showMessage() and showPushMessage() set
 * that state and route to showNotification(), or for type 9 to showWakeUpMessage(). Each of these
 * tears down old windows when needed, fills a lazily inflated view and adds it at most once,
 * guarded by viewAttached. Type 4 and type 7 messages start a looping ringtone and a one-second
 * Handler tick that hangs up with reason 11 after 60 ticks. dismissViews() removes both windows,
 * stops the ring and clears the VoIP payload.
 */
package com.zenvidor.hongyan.android.function.message;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.request.UserInfoFetcher;
import com.zenvidor.hongyan.android.function.voip.VoipConstants;
import com.zenvidor.hongyan.android.function.voip.VoipHelper;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.utils.ColorUtils;
import com.zenvidor.hongyan.android.utils.AvatarLoader;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.MessageFormatter;
import com.zenvidor.hongyan.android.utils.image.ImageLoaderHelper;
import com.zenvidor.hongyan.android.utils.http.ApiError;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;
import com.zenvidor.hongyan.android.utils.net.ChatLauncher;
import com.google.gson.Gson;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 锁屏界面消息通知
 */
public class LockedScreenNotifier implements View.OnClickListener {

    /**
     * Set true after a tap on the locked view that does not open a VoIP call. Nothing here resets
     * it.
     */
    public static boolean clicked = false;

    /**
     * Looked up by reflection once. If the lookup fails it stays null, and isScreenOn() then
     * reports false.
     */
    private Method isScreenOnMethod;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View lockedView;
    private ImageButton closeButton;
    private ImageView lockedHeaderImage;
    private TextView nameText, contentText, appNameText;

    private MediaPlayer ringPlayer;
    private Context context;
    public static LockedScreenNotifier instance;

    private Message message;
    private PushNotificationMessage pushMessage;
    private String senderId;
    private UserInfo userInfo = null;
    private HongyanImUserInfo remoteUserInfo = null;
    private VoipBean voipBean;

    /**
     * One flag for both views. Either view sets it when added, and only dismissViews() clears it.
     * This is why each show path first tears down the other view when that view is attached.
     */
    private boolean viewAttached = false;

    /**
     * Static, so stopRing() removes the runnable created by the latest startRing().
     */
    private static Runnable timeoutRunnable;
    /**
     * Counts the ticks of the current ring. startRing() resets it to 0.
     */
    private int timeoutSeconds = 0;
    /**
     * With no Looper argument, it binds to the looper of the thread that first calls
     * getInstance().
     */
    private Handler handler = new Handler();

    private TextView wakeUpPushText;
    private ImageView wakeUpCloseImage;
    private LinearLayout wakeUpLabelLayout;
    private Button wakeUpLookButton;
    private View wakeUpView;
    private ImageView wakeUpHeaderImage;
    private TextView wakeUpNameText;

    /**
     * Uses the application context, so the shared instance holds no activity.
     */
    private LockedScreenNotifier() {
        context = sfApplication.getAppContext();
        initWindowParams();

        try {
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates the single instance lazily under a class lock. Later calls return the same object.
     */
    public static LockedScreenNotifier getInstance() {
        if (instance == null) {
            synchronized (LockedScreenNotifier.class) {
                if (instance == null) {
                    instance = new LockedScreenNotifier();
                }
            }
        }
        return instance;
    }

    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full width and wrap height, in a system-level window type. FLAG_SHOW_WHEN_LOCKED and
        // FLAG_TURN_SCREEN_ON let the card appear above the keyguard and light the screen. The
        // gravity is changed per view before adding.
        layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT
        );
        layoutParams.gravity = Gravity.CENTER;
    }

    /**
     * Inflates only once. The wake-up section inside this layout stays hidden because wake-up
     * messages use their own view. The header joins the app name string and the message string.
     */
    private void inflateLockedView() {
        if (lockedView != null) {
            return;
        }
        lockedView = LayoutInflater.from(context).inflate(R.layout.locked_notification_view_layout, null);
        closeButton = (ImageButton) lockedView.findViewById(R.id.close_btn);
        nameText = (TextView) lockedView.findViewById(R.id.username_tv);
        contentText = (TextView) lockedView.findViewById(R.id.content_tv);
        appNameText = (TextView) lockedView.findViewById(R.id.app_name_tv);
        lockedHeaderImage = (ImageView) lockedView.findViewById(R.id.img_header);
        View wakeUpLayout = lockedView.findViewById(R.id.rl_wake_up_online);
        wakeUpLayout.setVisibility(View.GONE);
        appNameText.setText(ColorUtils.getString(R.string.app_name) + ColorUtils.getString(R.string.str_msg));
        lockedView.setOnClickListener(this);
    }


    /**
     * 显示app内的消息
     */
    public void showMessage(Message m) {
        // Checked only when Java assertions are enabled.
        assert sfApplication.isInitialized();
        // A call still ringing is hung up as on its timeout. Its ring and 60 s timeout stop, and
        // its VoIP payload is dropped, before the message is replaced.
        if (ringPlayer != null) {
            sendCallResponse(11);
        }
        stopRing();
        voipBean = null;

        // pushMessage is cleared so that onClick() takes the in-app branch.
        message = m;
        pushMessage = null;
        senderId = m.getSenderUserId();
        String content = MessageFormatter.format(m);
        // Only extension type 9 goes to the wake-up card. Every other message, including
        // non-extension ones, uses the locked view.
        if ((m.getContent() instanceof ExtentionMessage) && ((ExtentionMessage) m.getContent()).getType()
                == 9) {
            Log.i("devlog", "LockedMsgNotificationView wakeUp");
            showWakeUpMessage((ExtentionMessage) m.getContent());
        } else {
            showNotification(content);
        }
    }

    /**
     * 显示离线推送消息
     */
    public void showPushMessage(PushNotificationMessage pushNotificationMessage) {
        // Sets message to null, so the type checks in showNotification() never match, no ring
        // starts, and onClick() routes to handlePushClick().
        assert sfApplication.isInitialized();

        pushMessage = pushNotificationMessage;
        message = null;
        senderId = pushNotificationMessage.getSenderId();
        String content = MessageFormatter.formatPush(pushNotificationMessage);
        showNotification(content);
    }

    private void showNotification(String content) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With the screen off, or with the wake-up card attached, the old windows are torn down
        // first. With it on, an attached locked view is updated in place.
        if (!isScreenOn(powerManager) || wakeUpView != null && wakeUpView.getParent() != null) {
            dismissViews();
        }

        // The shared layoutParams may still hold TOP from a wake-up card, so the gravity is set
        // back to CENTER before any add.
        inflateLockedView();
        layoutParams.gravity = Gravity.CENTER;

        // For type 7, the VoIP payload is parsed and updateVoipView() sets the name, sets the text
        // and starts the ring. A null parse leaves the views unchanged and starts no ring.
        if (message != null && message.getContent() instanceof ExtentionMessage && ((ExtentionMessage) message.getContent()).getType()
                == 7) {
            voipBean = new Gson().fromJson(((ExtentionMessage) message.getContent()).getMsgInfo(),
                    VoipBean.class);
            updateVoipView(voipBean);

            // The view is added only when it has no parent and the shared flag is clear. Otherwise
            // the on-screen card just shows the new text.
            if (lockedView.getParent() == null && !viewAttached) {
                windowManager.addView(lockedView, layoutParams);
                viewAttached = true;
            }
        } else {
            // 播放假来电铃声
            if (message != null && message.getContent() instanceof ExtentionMessage && ((ExtentionMessage) message.getContent()).getType()
                    == 4) {
                startRing();
            }
            // The cached user fills the card at once. On a miss, loadRemoteUser() fills the name
            // and avatar later.
            userInfo = RongContext.getInstance().getUserInfoFromCache(senderId);
            if (userInfo != null) {
                nameText.setText(userInfo.getName());
                ImageLoaderHelper.getInstance().display(userInfo.getPortraitUri().toString(), lockedHeaderImage, AvatarLoader.getAvatarOptions());
            } else {
                // The previous sender's name, picture and fetched info go until the fetch fills
                // them.
                remoteUserInfo = null;
                nameText.setText(null);
                AvatarLoader.loadAvatar(null, lockedHeaderImage);
                loadRemoteUser();
            }
            contentText.setText(content);

            if (lockedView.getParent() == null && !viewAttached) {
                windowManager.addView(lockedView, layoutParams);
                viewAttached = true;
            }
        }

    }

    /**
     * The gravity is set to TOP before any add. The locked view is torn down when attached,
     * because the shared viewAttached flag would otherwise block adding this card.
     */
    private void showWakeUpMessage(ExtentionMessage msg) {
        layoutParams.gravity = Gravity.TOP;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!isScreenOn(powerManager) || lockedView != null && lockedView.getParent() != null) {
            dismissViews();
        }
        inflateWakeUpView();
        // Declared final so the click listeners below capture this message's payload.
        final ExtentionValue.WakeUpOrOnlineValueBean wakeUpOrOnline =
                ExtentionValue.fromJson(msg.getMsgInfo(),
                        ExtentionValue.WakeUpOrOnlineValueBean.class);
        wakeUpNameText.setText(wakeUpOrOnline.getNickName());
        wakeUpPushText.setText(wakeUpOrOnline.getPushContent());
        ImageLoaderHelper.getInstance().display(wakeUpOrOnline.getPortrait(),
                wakeUpHeaderImage, AvatarLoader.getAvatarOptions());
        // Chips are rebuilt only for a non-empty list. A null or empty list leaves the previous
        // message's chips in place.
        if (wakeUpOrOnline.getLabel() != null && wakeUpOrOnline.getLabel().size() > 0) {
            wakeUpLabelLayout.removeAllViews();
            for (int i = 0; i < wakeUpOrOnline.getLabel().size(); i++) {
                TextView text = new TextView(context);
                text.setText(wakeUpOrOnline.getLabel().get(i));
                text.setPadding(DensityUtils.dp2px(4.0F), DensityUtils.dp2px(1.0F),
                        DensityUtils.dp2px(4.0F), DensityUtils.dp2px(1.0F));
                text.setTextColor(Color.WHITE);
                text.setBackgroundResource(R.drawable.label_beauty_bg);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                LinearLayout.LayoutParams params = new
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every chip after the first gets a 4 dp left gap; for example, three labels get
                // gaps of 0, 4 and 4 dp.
                if (i > 0) {
                    params.leftMargin = DensityUtils.dp2px(4.0F);
                }
                text.setLayoutParams(params);
                wakeUpLabelLayout.addView(text);
            }
        }
        if (wakeUpView.getParent() == null && !viewAttached) {
            windowManager.addView(wakeUpView, layoutParams);
            viewAttached = true;
        }
        // The listeners are replaced on each call so they use the current payload. Close only
        // dismisses, while the look button and the card body open a private chat with the
        // payload's id and nickname.
        wakeUpCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissViews();
            }
        });
        wakeUpLookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfApplication.getImManager().startConversation(context, Conversation.ConversationType.PRIVATE, wakeUpOrOnline.getBeautyId(),
                        wakeUpOrOnline.getNickName());
                dismissViews();
            }
        });
        wakeUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfApplication.getImManager().startConversation(context, Conversation.ConversationType.PRIVATE, wakeUpOrOnline.getBeautyId(),
                        wakeUpOrOnline.getNickName());
                dismissViews();
            }
        });
    }

    /**
     * Inflates only once. Later wake-up messages reuse these views.
     */
    private void inflateWakeUpView() {
        if (wakeUpView != null) {
            return;
        }
        wakeUpView = LayoutInflater.from(context).inflate(R.layout.wake_up_message_view, null);
        wakeUpCloseImage = (ImageView) wakeUpView.findViewById(R.id.wake_up_close_image);
        wakeUpHeaderImage = (ImageView) wakeUpView.findViewById(R.id.wake_up_beauty_image);
        wakeUpNameText = (TextView) wakeUpView.findViewById(R.id.wake_up_nickname_beauty);
        wakeUpLabelLayout = (LinearLayout) wakeUpView.findViewById(R.id.wake_up_ll_label);
        wakeUpLookButton = (Button) wakeUpView.findViewById(R.id.wake_up_btn_look);
        wakeUpPushText = (TextView) wakeUpView.findViewById(R.id.tv_pushContent);
    }

    /**
     * A null payload starts no ring and leaves the views as they were.
     */
    private void updateVoipView(VoipBean voipBean) {
        if (voipBean != null) {
            startRing();
            nameText.setText(voipBean.getTarget_nickname());
            contentText.setText(MessageFormatter.format(message));
        }
    }

    /**
     * The runnable is posted at once and reposts itself every second. Tick 1 runs at 0 s and tick
     * 60 at about 59 s, which hangs up with reason 11 and removes the windows.
     */
    private void startRing() {
        timeoutSeconds = 0;
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                timeoutSeconds++;
                if (timeoutSeconds >= 60) {
                    sendCallResponse(11);
                    dismissViews();
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.post(timeoutRunnable);

        playRingtone();
    }

    /**
     * The player loops until stopRing() stops and releases it.
     */
    private void playRingtone() {
        ringPlayer = MediaPlayer.create(context, R.raw.ring_invitecall);
        ringPlayer.setLooping(true);
        ringPlayer.start();
    }

    /**
     * For type 4, cancels the system notification whose id is the sender id read as an integer and
     * reports a video hangup for the payload's uid. For a VoIP payload, hangs up the call and
     * reports it with that payload's chat type.
     */
    private void sendCallResponse(int reasonId) {
        if (message != null && message.getContent() instanceof ExtentionMessage) {
            ExtentionMessage extension = (ExtentionMessage) message.getContent();
            if (extension.getType() == 4) {
                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(Integer.valueOf(senderId));
                ExtentionValue.FakeCallValueBean value = ExtentionValue.fromJson(
                        extension.getMsgInfo(), ExtentionValue.FakeCallValueBean.class);
                VoipHelper.reportHangup(value.getBeautyUid(),
                        VoipConstants.ChatType.VIDEO.getValue(), reasonId, 0, 0);
            }
        }

        if (voipBean != null) {
            VoipHelper.hangup(voipBean);
            VoipHelper.reportHangup(voipBean.getTarget_uid(), voipBean.getChat_type(), reasonId, 0, 0);
        }
    }

    /**
     * The player is released and nulled, so showMessage() sees it as not ringing. The timeout tick
     * is removed so it cannot fire on a later message.
     */
    private void stopRing() {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * The callback reads the senderId field when the response arrives. It fills only the locked
     * view, and only on a matching non-null entry.
     */
    private void loadRemoteUser() {
        List<String> ids = new ArrayList<>();
        ids.add(senderId);
        new UserInfoFetcher(ids, new BaseRequest.Callback<Map<String, HongyanImUserInfo>>() {
            @Override
            public void onSuccess(Map<String, HongyanImUserInfo> map) {
                if (map != null) {
                    HongyanImUserInfo userInfo = map.get(senderId);
                    if (userInfo != null) {
                        remoteUserInfo = userInfo;
                        nameText.setText(remoteUserInfo.getNickname());
                        ImageLoaderHelper.getInstance().display(remoteUserInfo.getHeader(),
                                lockedHeaderImage,
                                AvatarLoader.getAvatarOptions());
                    }
                }
            }

            @Override
            public void onFailure(ApiError error) {}
        }).execute();
    }

    /**
     * removeView() throws IllegalArgumentException for a view that is not attached, so ignoring it
     * lets this run whatever is on screen. The message itself is kept for a later tap.
     */
    private void dismissViews() {
        if (lockedView != null) {
            try {
                windowManager.removeView(lockedView);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (wakeUpView != null) {
            try {
                windowManager.removeView(wakeUpView);
            } catch (IllegalArgumentException ignored) {
            }
        }
        viewAttached = false;
        stopRing();

        voipBean = null;
    }

    /**
     * Returns false when the method is missing or the call fails. Callers then treat the screen as
     * off and tear down and re-add the windows.
     */
    private boolean isScreenOn(PowerManager powerManager) {
        boolean isScreenOn = false;
        try {
            if (isScreenOnMethod != null)
                isScreenOn = (boolean) isScreenOnMethod.invoke(powerManager);
            return isScreenOn;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A VoIP payload starts the call and returns early, without setting clicked. Other messages
     * open their chat, and a push opens its chat.
     */
    @Override
    public void onClick(View v) {
        if (message != null) {
            if (voipBean != null) {
                MainActivity.startWithVoipCall(context, voipBean);
                dismissViews();
                return;
            }
            handleMessageClick();
        } else {
            handlePushClick();
        }

        clicked = true;
        dismissViews();
    }

    /**
     * 处理离线推送消息的点击
     */
    private void handlePushClick() {
        // Passes both the cached and the fetched user; either may be null.
        ChatLauncher.openChatFromPush(userInfo, remoteUserInfo, pushMessage);
    }

    /**
     * 处理app内消息的点击
     */
    private void handleMessageClick() {
        ChatLauncher.openChat(userInfo, remoteUserInfo, message);
    }
}
