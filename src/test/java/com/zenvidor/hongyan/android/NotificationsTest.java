/*
 * Robolectric tests for in-app and lock-screen notifications. Messages are injected through
 * RongIM.receive, and the results are read from the front MainActivity's banner views or from
 * windows that the shadow WindowManager recorded. A locked keyguard, set through lock(), sends
 * notifications to lock-screen windows instead of the banner. Hang-ups are observed two ways: as
 * HangupEvents counted by this class, which is registered on the default EventBus for each test,
 * and as reports recorded by the stub ApiServer that signedIn returns. Waits use TestSupport.await
 * wherever a name or a report arrives asynchronously.
 */
package com.zenvidor.hongyan.android;

import static com.zenvidor.hongyan.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.common.bean.HangupEvent;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.ImConversationActivity;
import com.zenvidor.hongyan.android.function.message.LockedScreenNotifier;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.stubs.ApiServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushNotificationMessage;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * Counted across a whole test, so one assertion can cover several hang-ups.
     */
    private int hangupEvents;

    @Subscribe
    public void onHangup(HangupEvent event) {
        hangupEvents++;
    }

    @Before
    public void setUp() {
        server = TestSupport.signedIn();
        // The notifier is held in a static field; clearing it gives each test a new notifier
        // instead of one left with windows or a ringing call from an earlier test.
        LockedScreenNotifier.instance = null;
        // Registers the ring resource with the shadow player, with a 100000 ms duration and no
        // preparation delay, so the invite ring can be prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.ring_invitecall), new ShadowMediaPlayer.MediaInfo(100000, 0));
        // The default bus is process-wide; without the unregister in tearDown, this instance would
        // keep counting events raised in later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void receive(String sender, MessageContent content) {
        Message message = Message.obtain(sender, Conversation.ConversationType.PRIVATE, content);
        // The sender id is set as well as the target id, so code that reads either one sees the
        // same user.
        message.setSenderUserId(sender);
        RongIM.getInstance().receive(message);
    }

    private void lock() {
        // With the keyguard reported as locked, the notifier shows lock-screen windows instead of
        // the activity banner.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
    }

    /** The window that the lock-screen notifier added and that holds the view id, or null. */
    private View lockScreen(int id) {
        // Scans every view added through the window manager and returns the first root that
        // contains the id, so one id can tell a chat card from a wake-up card.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns a condition for await that rereads the text on each poll, for names that are filled
     * in only after a lookup.
     */
    private Callable<Boolean> shows(final View root, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(root, id).equals(text);
            }
        };
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity mainActivity() {
        // Setting the say-hello flag for user 100 before the start keeps MainActivity from
        // fetching and showing the say-hello dialog, which SayHelloTest shows happens once the
        // flag is set.
        app.getSharedPreferences("preference_sayhello", 0).edit().putBoolean("100", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The last hang-up report, waited for: a VoIP call's hang-up request comes beside it. */
    private Map<String, String> lastHangup() throws Exception {
        // The report can arrive after the click returns, so this waits until the recorded hang-ups
        // contain one.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.hangups.toString().contains("voip_hangup_report");
            }
        });
        Map<String, String> last = null;
        for (Map<String, String> h : server.hangups.toArray(new Map[0])) {
            // Keeps the latest matching entry: for [report A, hang-up request, report B] the
            // result is B.
            last = "voip_hangup_report".equals(h.get("endpoint")) ? h : last;
        }
        return last;
    }

    @Test
    public void aMessageShowsOnTheFrontActivitysBannerWithTheSendersName() throws Exception {
        View decor = mainActivity().getWindow().getDecorView();
        receive("202", new TextMessage("hello"));
        // The sender's name comes from a lookup for 202, so it is waited for, while the message
        // text is already in place.
        await(shows(decor, R.id.name_tv, "Bella"));
        assertEquals("hello", text(decor, R.id.content_tv));
        decor.findViewById(R.id.look_btn).performClick();
        Intent chat = nextStarted();
        assertEquals(ImConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("202", chat.getStringExtra("targetId"));
        assertEquals("Bella", chat.getStringExtra("title"));
    }

    @Test
    public void aMessageWhileLockedShowsOnTheLockScreen() throws Exception {
        Activity activity = mainActivity();
        lock();
        receive("203", new TextMessage("are you there"));
        View locked = lockScreen(R.id.username_tv);
        await(shows(locked, R.id.username_tv, "Cindy"));
        assertEquals("are you there", text(locked, R.id.content_tv));
        assertEquals("Hongyan: new message", text(locked, R.id.app_name_tv));
        // The banner was never inflated in the activity, so a locked screen shows the message in
        // one place only.
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.name_tv));
    }

    @Test
    public void whoVisitedTellsHowManyAndOpensTheVisitors() throws Exception {
        View decor = mainActivity().getWindow().getDecorView();
        receive("1000", new ExtentionMessage(3, "{\"num\":5}"));
        assertEquals("Who visited me", text(decor, R.id.name_tv));
        assertEquals("5 people visited you", text(decor, R.id.content_tv));
        ((View) decor.findViewById(R.id.notification_rl).getParent()).performClick();
        assertEquals(BeautyVisitedListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFakeCallDismissesAfterItsRingAndCancelReportsTheHangup() throws Exception {
        View decor = mainActivity().getWindow().getDecorView();
        String call = "{\"ringDuration\":1,\"name\":\"Amy\",\"beautyUid\":\"201\"}";
        receive("201", new ExtentionMessage(4, call));
        View banner = (View) decor.findViewById(R.id.notification_rl).getParent();
        assertEquals("Amy", text(decor, R.id.name_tv));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Real time passes here, so the ring of 1 s ends with 300 ms to spare; the idle then runs
        // the dismissal on the main thread.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());

        receive("201", new ExtentionMessage(4, call));
        decor.findViewById(R.id.cancel_btn).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        Map<String, String> hangup = lastHangup();
        assertEquals("voip_hangup_report", hangup.get("endpoint"));
        assertEquals("201", hangup.get("uid"));
        assertEquals("2", hangup.get("reason"));
        // One event in total after both the timed-out ring and the cancelled one.
        assertEquals(1, hangupEvents);
    }

    @Test
    public void aVoipCallClickOpensTheMainPageWithTheCall() throws Exception {
        View decor = mainActivity().getWindow().getDecorView();
        receive("204", new ExtentionMessage(7, "{\"target_uid\":\"204\",\"target_nickname\":\"Daisy\",\"chat_type\":2}"));
        assertEquals("Daisy", text(decor, R.id.name_tv));
        assertEquals("Invites you to a video chat", text(decor, R.id.content_tv));
        decor.findViewById(R.id.look_btn).performClick();
        VoipBean call = (VoipBean) nextStarted().getSerializableExtra("voip_call");
        assertEquals("204", call.getTarget_uid());
        // a later banner's cancel hangs up no earlier call
        receive("1000", new ExtentionMessage(3, "{\"num\":5}"));
        decor.findViewById(R.id.cancel_btn).performClick();
        // Cancelling a banner that holds no call raises no hang-up for the call opened earlier.
        assertEquals(0, hangupEvents);
    }

    @Test
    public void aNewLockScreenMessageReplacesTheWakeUpCardAndHangsUpARingingCall() throws Exception {
        lock();
        receive("205", new ExtentionMessage(9, "{\"nickName\":\"Emma\",\"beautyId\":\"205\"}"));
        receive("204", new ExtentionMessage(7, "{\"target_uid\":\"204\",\"target_nickname\":\"Daisy\",\"chat_type\":2}"));
        // The call's window has replaced the wake-up card, so no window still holds the card's
        // label row.
        assertNull(lockScreen(R.id.wake_up_ll_label));
        View locked = lockScreen(R.id.username_tv);
        assertEquals("Daisy", text(locked, R.id.username_tv));
        receive("203", new TextMessage("are you there"));
        // The text message ends the ringing call, and the report carries reason 11.
        assertEquals("11", lastHangup().get("reason"));
        // The same root view is polled, so the chat message reuses the call's window rather than
        // adding a new one.
        await(shows(locked, R.id.username_tv, "Cindy"));
        locked.performClick();
        assertEquals("203", nextStarted().getStringExtra("targetId"));
    }

    @Test
    public void aWakeUpOnTheLockScreenShowsItsLabelsAndLookOpensTheChat() throws Exception {
        lock();
        receive("205", new ExtentionMessage(9,
                "{\"nickName\":\"Emma\",\"pushContent\":\"I am online\",\"label\":[\"cute\",\"tall\"],\"beautyId\":\"205\"}"));
        View wakeUp = lockScreen(R.id.wake_up_ll_label);
        assertEquals("Emma", text(wakeUp, R.id.wake_up_nickname_beauty));
        assertEquals("I am online", text(wakeUp, R.id.tv_pushContent));
        // One child for each entry in the label array: two labels give 2.
        assertEquals(2, ((ViewGroup) wakeUp.findViewById(R.id.wake_up_ll_label)).getChildCount());
        wakeUp.findViewById(R.id.wake_up_btn_look).performClick();
        assertEquals("205", nextStarted().getStringExtra("targetId"));
        // Opening the chat also removes the wake-up window.
        assertNull(lockScreen(R.id.wake_up_ll_label));
    }

    @Test
    public void theLockScreenRingTimesOutAfterSixtyTicks() throws Exception {
        lock();
        receive("201", new ExtentionMessage(4, "{\"ringDuration\":20,\"name\":\"Amy\",\"beautyUid\":\"201\"}"));
        // After 58 s the window is still shown even though ringDuration is only 20; one more
        // second closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertTrue(lockScreen(R.id.username_tv) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(lockScreen(R.id.username_tv));
        assertEquals("11", lastHangup().get("reason"));
    }

    @Test
    public void aPushClickOpensTheChatWithItsSender() throws Exception {
        // No lock() call here: the delivered push still appears in a lock-screen window.
        RongIM.getInstance().deliverPush(app, new PushNotificationMessage("206", "Fiona", "miss you"));
        shadowOf(Looper.getMainLooper()).idle();
        View locked = lockScreen(R.id.username_tv);
        assertEquals("miss you", text(locked, R.id.content_tv));
        locked.performClick();
        Intent chat = nextStarted();
        assertEquals("206", chat.getStringExtra("targetId"));
        // clicked is a static flag that this class never resets.
        assertTrue(LockedScreenNotifier.clicked);
    }
}
