/*
 * Robolectric tests for the say-hello dialog that MainActivity shows after sign-in. The tests
 * submit it and check the results recorded in several places: the per-user flag in the
 * preference_sayhello file, the removed set in girl_recommend, say_hello rows in DbManager's
 * database, RongIM message history, toasts and RecomdAskAdapterNotifyChangeEvents counted from the
 * default EventBus. Network loss and a failing request are checked through the stub ApiServer's
 * request list and its user data.
 */
package com.zenvidor.hongyan.android;

import static com.zenvidor.hongyan.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.db.DbManager;
import com.zenvidor.hongyan.android.function.recommend.girl.GirlRecommendHelper;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.RecomdAskAdapterNotifyChangeEvent;
import com.zenvidor.hongyan.android.function.sayhello.SayHelloDialog;
import com.zenvidor.hongyan.android.stubs.ApiServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.Collections;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SayHelloTest {

    private ApiServer server;
    private int events;
    private final Context context = RuntimeEnvironment.getApplication();

    @Subscribe
    public void onEvent(RecomdAskAdapterNotifyChangeEvent event) {
        events++;
    }

    @Before
    public void setUp() throws Exception {
        // Called before signedIn, for the database and recommendation helper classes that the
        // submit writes through.
        TestSupport.clearInstances(DbManager.class, GirlRecommendHelper.class);
        server = TestSupport.signedIn();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private SayHelloDialog startAndGetDialog() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog appears only after MainActivity's request is answered, so the latest
                // dialog is polled.
                return ShadowDialog.getLatestDialog() instanceof SayHelloDialog;
            }
        });
        return (SayHelloDialog) ShadowDialog.getLatestDialog();
    }

    private Callable<Boolean> closed(final SayHelloDialog dialog) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        };
    }

    @Test
    public void submitGreetsEveryCandidateOnceAndTheNextStartShowsNoDialog() throws Exception {
        SayHelloDialog dialog = startAndGetDialog();
        // Six rows are shown, while the checks below find seven greetings, for users 201 to 207.
        assertEquals(6, ((RecyclerView) dialog.findViewById(R.id.recylerView)).getAdapter().getItemCount());
        dialog.findViewById(R.id.submit).performClick();
        await(closed(dialog));

        assertTrue(context.getSharedPreferences("preference_sayhello", 0).getBoolean("100", false));
        assertEquals("Said hello", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events);
        // Each greeted user is added to the removed set: seven entries.
        assertEquals(7, context.getSharedPreferences("girl_recommend", 0).getStringSet("removed", null).size());
        Cursor records = DbManager.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT beauty_uid FROM say_hello WHERE user_id = ?", new String[]{"100"});
        assertEquals(7, records.getCount());
        records.close();
        for (int uid = 201; uid <= 207; uid++) {
            TextMessage greeting = (TextMessage) RongIM.getInstance()
                    .getHistoryMessages(Conversation.ConversationType.PRIVATE, "" + uid).get(0).getContent();
            assertEquals("sign_say_hello", greeting.getExtra());
            assertTrue(greeting.getContent().startsWith("Hi, I am"));
        }
        // The greetings are in history, yet no conversation is listed.
        assertTrue(RongIM.getInstance().getConversationList().isEmpty());

        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The flag written by the submit stops the second start from asking again: one request
        // across both starts.
        assertEquals(1, Collections.frequency(server.requests, "sayhello_beautys"));
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        SayHelloDialog dialog = startAndGetDialog();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the submit stops at the toast, before any request.
        shadowOf(manager).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("The network is unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(server.requests.contains("sayhello_beautys_ids_back"));
    }

    @Test
    public void aSecondSubmitWhileTheFirstRunsIsIgnoredAndAFailureCloses() throws Exception {
        SayHelloDialog dialog = startAndGetDialog();
        for (JsonElement user : server.data.getAsJsonArray("users")) {
            // With every user marked as not a beauty, the submit's request fails.
            user.getAsJsonObject().addProperty("beauty", false);
        }
        dialog.findViewById(R.id.submit).performClick();
        // The second click comes while the first submit is still running and makes no request.
        dialog.findViewById(R.id.submit).performClick();
        await(closed(dialog));
        assertEquals(1, Collections.frequency(server.requests, "sayhello_beautys_ids_back"));
        // After a failure the user's flag is not written, so the dialog can be shown again on a
        // later start.
        assertFalse(context.getSharedPreferences("preference_sayhello", 0).contains("100"));
        assertEquals(0, events);
    }
}
