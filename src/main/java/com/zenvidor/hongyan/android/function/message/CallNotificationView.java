/*
 * Shows an in-app banner for an incoming RongIM message. The banner is added once to the
 * activity's decor view just below the status bar and is reused for later messages. show() records
 * the message, picks a hide delay from the content type and slides the banner in. It then fills
 * the avatar, name and text from the message payload, or, for ordinary messages, from the user
 * cache or a remote fetch. A Timer posts what 1 to a main-looper Handler, which hides the banner
 * on the UI thread. A tap hangs up through hangUp() or opens the matching screen, and then
 * dismisses the banner.
 */
package com.zenvidor.hongyan.android.function.message;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.bean.HangupEvent;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.request.UserInfoFetcher;
import com.zenvidor.hongyan.android.function.voip.VoipConstants;
import com.zenvidor.hongyan.android.function.voip.VoipHelper;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.utils.ColorUtils;
import com.zenvidor.hongyan.android.utils.AvatarLoader;
import com.zenvidor.hongyan.android.utils.MessageFormatter;
import com.zenvidor.hongyan.android.utils.StatusBarUtils;
import com.zenvidor.hongyan.android.utils.http.ApiError;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;
import com.zenvidor.hongyan.android.utils.net.ChatLauncher;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance per activity. Its fields hold the message shown now and the payloads parsed from
 * it, which onClick() and hangUp() read later.
 */
public class CallNotificationView implements View.OnClickListener {

    /**
     * Inflated on the first show() only. A null value means nothing has been added to the window
     * yet, which dismiss() checks before hiding.
     */
    protected View rootView;
    private RelativeLayout notificationLayout;
    private RelativeLayout wakeUpLayout;
    private CircleImageView headerImage;
    private TextView nameText, contentText;
    private Button cancelButton, lookButton;

    private Activity activity;
    private io.rong.imlib.model.Message message;
    /**
     * Set only by a type 4 show() and not reset for other types. onClick() passes it to the
     * fake-call start for a type 4 message.
     */
    private ExtentionValue.FakeCallValueBean fakeCallValue;
    /**
     * Cleared at the start of every show() and set only for type 7, so hangUp() and onClick() see
     * the VoIP payload of the current message alone.
     */
    private VoipBean voipBean;

    private ObjectAnimator animator;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The TimerTask runs on the Timer's own thread, so it only posts here; the view changes happen
     * on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 1 is the only message scheduleAutoDismiss() sends. A stale one is removed
                // by cancelTimers().
                case 1:
                    cancelTimers();
                    rootView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Both user sources are passed to ChatLauncher.openChat() on a tap. remoteUserInfo is reset
     * only when the cache misses, and is set only by a successful fetch.
     */
    private UserInfo cachedUserInfo;
    private HongyanImUserInfo remoteUserInfo;
    private String senderId;

    /**
     * No views are created here; inflation waits for the first show().
     */
    public CallNotificationView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Hides the banner without removing it from the decor view, so the next show() reuses it.
     */
    public void dismiss() {
        cancelTimers();
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void show(io.rong.imlib.model.Message message) {
        this.message = message;
        // Only a type 7 message below sets the call again.
        voipBean = null;
        // The banner is inflated without a parent and added to the decor view, with its top margin
        // set to the status bar height so it sits below that bar.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.notification_view_layout, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(activity);
            ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
            vg.addView(rootView, layoutParams);
            bindViews();
        }
        rootView.setVisibility(View.VISIBLE);

        // For every message except extension type 9, the wake-up section is hidden and the normal
        // layout is shown. For type 9, both keep the visibility they had.
        if (!(this.message.getContent() instanceof ExtentionMessage) || ((ExtentionMessage) this.message.getContent()).getType() != 9) {
            wakeUpLayout.setVisibility(View.GONE);
            notificationLayout.setVisibility(View.VISIBLE);
        }

        // Hide delay: type 4 uses the payload's ring duration in seconds, with 15 s when the parse
        // yields null. Type 7 waits 60 s, and every other message waits 15 s.
        if (message.getContent() instanceof ExtentionMessage && (((ExtentionMessage) message.getContent()).getType()
                == 4 || ((ExtentionMessage) message.getContent()).getType()
                == 7)) {
            //假来电
            if (((ExtentionMessage) message.getContent()).getType() == 4) {
                fakeCallValue = ExtentionValue.fromJson(((ExtentionMessage) message.getContent())
                        .getMsgInfo(), ExtentionValue.FakeCallValueBean.class);
                if (fakeCallValue != null) {
                    // The long literal makes the product a long; for example, a ring duration of
                    // 30 gives 30000 ms.
                    scheduleAutoDismiss(fakeCallValue.getRingDuration() * 1000L);
                } else {
                    scheduleAutoDismiss(15 * 1000);
                }
            } else if (((ExtentionMessage) message.getContent()).getType() == 7) {
                voipBean = new Gson().fromJson(((ExtentionMessage) message.getContent()).getMsgInfo(),
                        VoipBean.class);
                scheduleAutoDismiss(60 * 1000);
            }
        } else {
            scheduleAutoDismiss(15 * 1000);
        }

        // Runs on every show, so the slide-in replays even when the banner was already visible.
        startAnimation();

        // Read later by the fetch callback to pick its map entry, and by hangUp() as the
        // notification id.
        senderId = message.getSenderUserId();

        if (message.getContent() instanceof ExtentionMessage) {
            // Type 3 uses a fixed icon and title, and formats the visitor count into the
            // description string; for example, a count of 5 substitutes "5".
            if (((ExtentionMessage) message.getContent()).getType() == 3) {
                headerImage.setImageResource(R.drawable.who_see_me);
                nameText.setText(ColorUtils.getString(R.string.title_who_visit_me));
                ExtentionValue.WhoSeeMeValueBean value = ExtentionValue.fromJson(((ExtentionMessage)
                        this.message.getContent()).getMsgInfo(), ExtentionValue.WhoSeeMeValueBean.class);
                String desc = ColorUtils.getString(R.string.str_who_see_message_desc);
                int who_see_num = value.getNum();
                contentText.setText(String.format(desc, String.valueOf(who_see_num)));
            } else if (((ExtentionMessage) message.getContent()).getType() == 4) {
                // When the payload parse yields null, the views keep the previous message's
                // avatar, name and text.
                if (fakeCallValue != null) {
                    AvatarLoader.loadAvatar(fakeCallValue.getHeader(), headerImage);
                    nameText.setText(fakeCallValue.getName());
                    contentText.setText(MessageFormatter.format(message));
                }
            } else if (((ExtentionMessage) message.getContent()).getType() == 7) {
                if (voipBean != null) {
                    AvatarLoader.loadAvatar(voipBean.getTarget_header(), headerImage);
                    nameText.setText(voipBean.getTarget_nickname());
                    contentText.setText(MessageFormatter.format(message));
                }
            }
        } else {
            // A cached user fills the name and avatar at once. Otherwise the content text is shown
            // now and the name and avatar follow only if the fetch succeeds. A failed fetch leaves
            // them empty.
            cachedUserInfo = RongContext.getInstance().getUserInfoFromCache(senderId);
            String content = MessageFormatter.format(message);
            if (cachedUserInfo != null) {
                nameText.setText(cachedUserInfo.getName());
                AvatarLoader.loadAvatar(cachedUserInfo.getPortraitUri().toString(), headerImage);
            } else {
                remoteUserInfo = null;
                nameText.setText(null);
                AvatarLoader.loadAvatar(null, headerImage);
                List<String> ids = new ArrayList<>();
                ids.add(senderId);
                // The callback reads the senderId field when the response arrives, not the id it
                // requested. It writes the views only on a matching non-null entry.
                new UserInfoFetcher(ids, new BaseRequest.Callback<Map<String, HongyanImUserInfo>>() {
                    @Override
                    public void onSuccess(Map<String, HongyanImUserInfo> map) {
                        if (map != null) {
                            HongyanImUserInfo userInfo = map.get(senderId);
                            if (userInfo != null) {
                                remoteUserInfo = userInfo;
                                nameText.setText(remoteUserInfo.getNickname());
                                AvatarLoader.loadAvatar(remoteUserInfo.getHeader(), headerImage);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                    }
                }).execute();
            }
            contentText.setText(content);
        }
    }

    /**
     * Called once, right after inflation. The root view is also a click target, so a tap anywhere
     * outside the cancel button takes the same path as the look button.
     */
    private void bindViews() {
        nameText = (TextView) rootView.findViewById(R.id.name_tv);
        contentText = (TextView) rootView.findViewById(R.id.content_tv);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
        lookButton = (Button) rootView.findViewById(R.id.look_btn);
        headerImage = (CircleImageView) rootView.findViewById(R.id.header_civ);
        wakeUpLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wake_up_online);
        notificationLayout = (RelativeLayout) rootView.findViewById(R.id.notification_rl);

        cancelButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /**
     * Cancels any running slide so two animations never drive translationY at once. It then slides
     * from -500 px to 0 over 500 ms.
     */
    private void startAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        animator = ObjectAnimator.ofFloat(rootView, "translationY", -500.0f, 0f);
        animator.setDuration(500L);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        // The cancel button hangs up with reason 2 before hiding. Any other click opens the screen
        // for the message type: type 3 the visited list, type 4 the fake call, type 7 the VoIP
        // call, and a non-extension message its chat. Other extension types just dismiss.
        if (v.getId() == R.id.cancel_btn) {
            hangUp(2);
            dismiss();
        } else {
            if (message.getContent() instanceof ExtentionMessage) {
                if (((ExtentionMessage) message.getContent()).getType() ==
                        3) {
                    BeautyVisitedListActivity.start(sfApplication.getAppContext());
                } else if (((ExtentionMessage) message.getContent()).getType() ==
                        4) {
                    MainActivity.startWithFakeCall(activity, fakeCallValue);
                } else if (((ExtentionMessage) message.getContent()).getType() ==
                        7) {
                    MainActivity.startWithVoipCall(activity, voipBean);
                }
            } else {
                ChatLauncher.openChat(cachedUserInfo, remoteUserInfo, message);
            }
            dismiss();
        }
    }

    /**
     * The type 4 step reparses the payload from msgInfo rather than using fakeCallValue. It
     * cancels the system notification whose id is the sender id read as an integer, reports a
     * video hangup for the payload's uid and posts a HangupEvent.
     */
    private void hangUp(int reason) {
        if (message != null && message.getContent() instanceof ExtentionMessage) {
            ExtentionMessage extension = (ExtentionMessage) message.getContent();
            if (extension.getType() == 4) {
                NotificationManager mNotificationManager = (NotificationManager) sfApplication.getAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(Integer.valueOf(senderId));
                ExtentionValue.FakeCallValueBean value = ExtentionValue.fromJson(
                        extension.getMsgInfo(), ExtentionValue.FakeCallValueBean.class);
                VoipHelper.reportHangup(value.getBeautyUid(), VoipConstants.ChatType.VIDEO.getValue(),
                        reason, 0, 0);
                HangupEvent event = new HangupEvent();
                sfApplication.postEvent(event);
            }
        }

        // Runs independently of the type check above, on the voipBean that a type 7 show() parsed
        // for the message shown now.
        if (voipBean != null) {
            VoipHelper.hangup(voipBean);
            VoipHelper.reportHangup(voipBean.getTarget_uid(), voipBean.getChat_type(),
                    reason, 0, 0);
            HangupEvent event = new HangupEvent();
            sfApplication.postEvent(event);
        }
    }

    /**
     * Cancels any earlier timer first, so only the newest delay counts. A new Timer is built on
     * each call because a cancelled java.util.Timer cannot schedule again.
     */
    private void scheduleAutoDismiss(long delayTime) {
        cancelTimers();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, delayTime);
    }

    /**
     * The queued what-1 message is removed first, so a task that already fired cannot hide a
     * banner that was just shown again.
     */
    private void cancelTimers() {
        handler.removeMessages(1);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Stops any pending hide and drops the activity reference. The banner stays in the decor view.
     */
    public void release() {
        cancelTimers();
        activity = null;
    }
}
