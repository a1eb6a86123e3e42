/*
 * Robolectric tests for the recommendation top part of MainActivity: the video-girl strip, the
 * headline ticker and the pull-to-refresh frame. Each test starts the activity and waits until the
 * stub ApiServer has recorded the first headlines and video_girls requests. Request counts are
 * read from server.requests, which lists endpoint names. The ticker is advanced on the main
 * looper's clock, while its refresh throttle is moved through reflection on the view's
 * lastHeadlineTime field.
 */
package com.zenvidor.hongyan.android;

import static com.zenvidor.hongyan.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.detail.VideoGirlMediaPlayActivity;
import com.zenvidor.hongyan.android.function.recommend.view.RecommendationTopPartView;
import com.zenvidor.hongyan.android.stubs.ApiServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RecommendationPageTest {

    private ApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.signedIn();
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both first loads are awaited, so later counts start from exactly 1 of each.
        await(calls("headlines", 1));
        await(calls("video_girls", 1));
    }

    private Callable<Boolean> calls(final String endpoint, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(server.requests, endpoint) >= count;
            }
        };
    }

    /**
     * Reads activity only when polled, so this condition can be built before start has set the
     * field.
     */
    private final Callable<Boolean> girlsShown = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return ((RecyclerView) activity.findViewById(R.id.recylerView_h)).getChildCount() > 0;
        }
    };

    private String ticker() {
        return ((TextView) activity.findViewById(R.id.msg_text)).getText().toString();
    }

    private void scrollOn() {
        String now = ticker();
        // Advances the clock in 100 ms steps until the ticker text changes, for at most 300 steps
        // or 30 simulated seconds; if it never changes it returns quietly and the next assertion
        // fails.
        for (int i = 0; i < 300 && ticker().equals(now); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private String headline(int i) {
        // Goes through Html.fromHtml so the comparison matches the plain text that the ticker
        // shows.
        return android.text.Html.fromHtml(server.data.getAsJsonArray("headlines").get(i).getAsString()).toString();
    }

    @Test
    public void topPartShowsTheGirlsAndTheFirstHeadlineAndOpensAGirlsVideo() throws Exception {
        start();
        await(girlsShown);
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.recylerView_h);
        // The stub data gives four video girls, and all four rows are laid out.
        assertEquals(4, strip.getChildCount());
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sprzyh_tv).getVisibility());
        assertEquals("Amy", ((TextView) strip.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        assertEquals(headline(0), ticker());

        strip.getChildAt(1).performClick();
        assertEquals(VideoGirlMediaPlayActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyGirlsAnswerLeavesTheStripHidden() throws Exception {
        for (JsonElement user : server.data.getAsJsonArray("users")) {
            // With every user marked as having no video, the girls answer comes back empty.
            user.getAsJsonObject().addProperty("video", false);
        }
        start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.recylerView_h).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sprzyh_tv).getVisibility());
    }

    @Test
    public void tickerRefreshesAtFiveLeftThrottledToThreeMinutesAndRestartsWhenDry() throws Exception {
        start();
        RecommendationTopPartView topPart = (RecommendationTopPartView) activity.findViewById(R.id.top_part);
        // This load falls inside three minutes of the one start made, so no request follows, as
        // the next line checks.
        topPart.loadHeadlines();
        assertEquals(1, Collections.frequency(server.requests, "headlines"));
        threeMinutesPass(topPart);
        // of 10, the 6th is taken when 5 remain: a refresh, whose list then replaces the leftovers
        for (int i = 1; i <= 5; i++) {
            scrollOn();
            assertEquals(headline(i), ticker());
        }
        await(calls("headlines", 2));
        // The second request is recorded before its answer is handled; the real sleep and the idle
        // let the new list reach the ticker.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The new list starts again from its first headline, so headlines 6 to 10 of the old list
        // are never shown.
        for (int i = 0; i <= 9; i++) {
            scrollOn();
            assertEquals(headline(i), ticker());
        }
        // the 6th of the new list asked within 3 minutes: throttled; dry after the 10th
        scrollOn();
        assertEquals(headline(9), ticker());
        assertEquals(2, Collections.frequency(server.requests, "headlines"));
        // dry: it asks again once the throttle allows
        threeMinutesPass(topPart);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ticker().equals(headline(0));
            }
        });
    }

    /** The throttle reads the wall clock, which the test cannot advance. */
    private void threeMinutesPass(RecommendationTopPartView topPart) throws Exception {
        // Fails with NoSuchFieldException if the field is renamed.
        Field last = RecommendationTopPartView.class.getDeclaredField("lastHeadlineTime");
        last.setAccessible(true);
        // Moving the stored time back 180000 ms makes the last load look three minutes old.
        last.setLong(topPart, last.getLong(topPart) - 3 * 60 * 1000);
    }

    private boolean touch(View view, int action, float y) {
        // Every event uses x 40 and a down time of 0; only the action and y change.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 40, y, 0);
        return view.dispatchTouchEvent(e);
    }

    @Test
    public void aPullBelowTheBandMovesTheContentAndRefreshesOneInsideGoesToTheChildren() throws Exception {
        start();
        await(girlsShown);
        View frame = activity.findViewById(R.id.ptr_frame);
        View content = (View) activity.findViewById(R.id.top_part).getParent();
        final int[] downs = {0};
        ((RecyclerView) activity.findViewById(R.id.recylerView_h)).getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downs[0]++;
                }
                return false;
            }
        });
        // inside the 160px band: the children get the gesture, nothing moves
        touch(frame, MotionEvent.ACTION_DOWN, 50);
        // The child's listener saw the down, so a gesture inside the band reaches the children.
        assertEquals(1, downs[0]);
        touch(frame, MotionEvent.ACTION_MOVE, 120);
        assertEquals(0, content.getTop());
        touch(frame, MotionEvent.ACTION_UP, 120);

        touch(frame, MotionEvent.ACTION_DOWN, 200);
        // Fifteen moves of 20 px, from y 220 to y 500.
        for (int y = 220; y <= 500; y += 20) {
            touch(frame, MotionEvent.ACTION_MOVE, y);
        }
        // The content has followed the pull down.
        assertTrue(content.getTop() > 60);
        touch(frame, MotionEvent.ACTION_UP, 500);
        // the header scrolls back frame by frame (the library reposts with no delay: no idle()
        // while it runs)
        for (int i = 0; i < 300; i++) {
            // Each step advances the clock one frame of 16 ms and runs one task; 300 steps give
            // 4.8 s for the header to return.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(0, content.getTop());
        // The pull also triggers a second video_girls load.
        await(calls("video_girls", 2));
    }
}
