/*
 * Robolectric tests for the chat screen's image plugin. Each test opens a private conversation
 * through RongIM, builds ImConversationActivity from the intent that call started, expands the
 * extension bar and clicks the first plugin on its board. What follows depends on the user set
 * through AccountManager and on whether READ_EXTERNAL_STORAGE is granted: a recharge dialog, a
 * permission request, or the picture selector started for result. tapImagePlugin must run before
 * pickerStarted, because pickerStarted reads the activity field that tapImagePlugin sets.
 */
package com.zenvidor.hongyan.android;

import static com.zenvidor.hongyan.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.User;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.message.ImConversationActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.image.PictureSelectorActivity;
import io.rong.imlib.model.Conversation;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImagePluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on every tapImagePlugin call, so a test that taps twice checks only its latest
     * conversation.
     */
    private ImConversationActivity activity;
    private RongExtension extension;

    @Before
    public void setUp() {
        TestSupport.signedIn();
    }

    /** Opens the conversation the way the app does and taps the image plugin. */
    private void tapImagePlugin(String targetId) throws Exception {
        RongIM.getInstance().startConversation(app, Conversation.ConversationType.PRIVATE, targetId, "Amy");
        // startConversation only queues an intent on the application; building the activity from
        // that intent gives it the same extras the app would pass, including targetId.
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(ImConversationActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the activity has loaded its voice/video info, or at once for
                // target 1000, whose condition is true from the start.
                return activity.getBeautyVoiceOrVideoInfo() != null || "1000".equals(activity.getIntent().getStringExtra("targetId"));
            }
        });
        // Assumes the extension is the first child of the content frame; if the layout changes,
        // this cast fails with a ClassCastException.
        extension = (RongExtension) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The bar is expanded first so the plugin board is populated; the image plugin is taken to
        // be its first child.
        extension.expandExtension();
        ((ViewGroup) extension.getPluginBoard()).getChildAt(0).performClick();
    }

    /** The picker started for result with the plugin's request code, or null. */
    private Intent pickerStarted() {
        // Each call pops one recorded start, so starts of other activities are consumed and
        // skipped; the loop ends with null once the queue is empty.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null
                    && PictureSelectorActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                // Only the low 16 bits are compared, so a code carrying higher bits still matches:
                // 0x10017 & 0xffff = 23.
                assertEquals(23, started.requestCode & 0xffff);
                return started.intent;
            }
        }
        return null;
    }

    @Test
    public void aBalanceBelowThePriceOffersARechargeAndCollapsesTheBar() throws Exception {
        tapImagePlugin("201");
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your balance is too low to send a picture. Recharge?",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        // Runs the work posted by the dialog's button before the assertions, so the ChargeActivity
        // start and the collapse have happened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ChargeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertFalse(extension.isExtensionExpanded());
        // No picker start may be queued on the activity after a recharge offer.
        assertNull(pickerStarted());
    }

    @Test
    public void enoughBalanceWithThePermissionOpensThePicker() throws Exception {
        // With this user the balance check passes where the default user from signedIn fails it.
        AccountManager.getInstance().setUser(new User("100", "Tom", 0, 10));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapImagePlugin("201");
        assertEquals(PictureSelectorActivity.class.getName(), pickerStarted().getComponent().getClassName());
    }

    @Test
    public void withoutThePermissionItIsAskedForAndNothingStarts() throws Exception {
        AccountManager.getInstance().setUser(new User("100", "Tom", 0, 10));
        tapImagePlugin("201");
        // The request is made but never answered, so the plugin must not go on to start the
        // picker.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(pickerStarted());
    }

    @Test
    public void theServiceAccountAndOtherUserTypesSkipTheBalanceCheck() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // No user is set here, so target 1000 gets past the check with the same low-balance user
        // that saw the recharge dialog in the first test.
        tapImagePlugin("1000");
        assertEquals(PictureSelectorActivity.class.getName(), pickerStarted().getComponent().getClassName());

        // Only the third constructor argument differs from the passing user, and the fourth is 0,
        // yet the picker still opens.
        AccountManager.getInstance().setUser(new User("100", "Tom", 1, 0));
        tapImagePlugin("201");
        assertEquals(PictureSelectorActivity.class.getName(), pickerStarted().getComponent().getClassName());
    }
}
