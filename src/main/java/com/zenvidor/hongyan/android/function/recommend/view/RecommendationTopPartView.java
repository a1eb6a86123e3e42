/*
 * Builds the header panel of the recommend screen: a horizontal strip of video-verified profiles
 * and a one-line headline ticker. init inflates the layout, wires the views and starts both loads.
 * The profile strip and its tip are shown only when a non-empty list arrives. Headlines form a
 * queue: each time the ticker finishes scrolling it takes the next item, and a refill is requested
 * when five remain. Fetches are throttled to one every three minutes, and an empty queue marks the
 * ticker exhausted and schedules a later fetch.
 */
package com.zenvidor.hongyan.android.function.recommend.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.VideoGirlMediaPlayActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.VideoGirlAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.request.HeadlineRequest;
import com.zenvidor.hongyan.android.function.recommend.girl.request.VideoAuthenticateGirlRequest;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.HeadlineBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.VideoAuthenticateGirlBean;
import com.zenvidor.hongyan.android.utils.http.ApiError;
import com.zenvidor.hongyan.android.utils.http.BaseRequest;
import com.zenvidor.hongyan.android.view.CommonSlideOffRelativeLayout;
import com.zenvidor.hongyan.android.view.ScrollForeverTextView;

import java.util.List;

public class RecommendationTopPartView extends CommonSlideOffRelativeLayout {
    private RecyclerView recyclerView;
    private VideoAuthenticateGirlRequest girlRequest;
    private VideoGirlAdapter adapter;
    private TextView tipView;
    private RelativeLayout msgContent;
    private ScrollForeverTextView scrollText;
    /**
     * Holds the message area's width, read once it is non-zero; 0 means not yet measured.
     */
    private int width = 0;
    private List<HeadlineBean> headlines;
    private HeadlineRequest headlineRequest;
    /**
     * A tap opens the video player for the tapped item's uid, passed as a decimal string.
     */
    private VideoGirlAdapter.OnItemClickListener itemClickListener = new VideoGirlAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (adapter.getItem(position) != null) {
                int uid = adapter.getItem(position).getUid();
                VideoGirlMediaPlayActivity.start(getContext(), Integer.toString(uid));
            }
        }
    };
    /**
     * Time of the last fetch that returned a non-null list; starting at 0 lets the first fetch
     * through the throttle.
     */
    private long lastHeadlineTime = 0;
    private boolean firstLoad = true;
    /**
     * Together with firstLoad, this decides whether a fetch result starts the ticker. Both start
     * true, so the first result always starts it.
     */
    private boolean headlinesExhausted = true;

    public RecommendationTopPartView(Context context) {
        super(context);
        init(context);
    }

    public RecommendationTopPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendationTopPartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_recommendation_top_part, this, true);
        tipView = (TextView) findViewById(R.id.sprzyh_tv);
        msgContent = (RelativeLayout) findViewById(R.id.msg_content);
        scrollText = (ScrollForeverTextView) findViewById(R.id.msg_text);
        scrollText.setOnScrollEndListener(new ScrollForeverTextView.OnScrollEndListener() {
            @Override
            public void onScrollEnd() {
                showNextHeadline();
            }
        });
        loadHeadlines();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView) findViewById(R.id.recylerView_h);
        recyclerView.setLayoutManager(mLayoutManager);
        // Mode 0 puts 10 pixels to the right of each profile.
        RecommendationItemDecoration itemDecoration = new RecommendationItemDecoration(0);
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter starts with no data and is attached to the RecyclerView only once a
        // non-empty list arrives.
        adapter = new VideoGirlAdapter(context, null);
        adapter.setOnItemClickListener(itemClickListener);
        loadGirls();
    }

    public void loadGirls() {
        // The request is created once and reused; its callback writes to this view's fields.
        if (girlRequest == null) {
            girlRequest = new VideoAuthenticateGirlRequest(new BaseRequest.Callback<List<VideoAuthenticateGirlBean>>() {
                @Override
                public void onSuccess(List<VideoAuthenticateGirlBean> videoAuthenticateGirlBeen) {
                    // A null or empty result leaves the strip and the tip as they were.
                    if (videoAuthenticateGirlBeen != null && videoAuthenticateGirlBeen.size() != 0) {
                        adapter.setData(videoAuthenticateGirlBeen);
                        adapter.setOnItemClickListener(itemClickListener);
                        recyclerView.setVisibility(View.VISIBLE);
                        tipView.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(ApiError apiError) {

                }
            });
        }
        // A call made while a fetch is in flight is ignored, so calls never stack.
        if (!girlRequest.isRunning()) {
            girlRequest.execute();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // If msgContent is still unmeasured, the width stays 0 and a later focus change tries
        // again. The ticker settings are reapplied on every focus change.
        if (width == 0) {
            width = msgContent.getWidth();
        }
        scrollText.setMaxViewWidth(width);
        scrollText.setMinWidth(width);
        scrollText.setScrollSpeed(3);
    }

    public void loadHeadlines() {
        refreshHeadlines();
    }

    private void refreshHeadlines() {
        long now = System.currentTimeMillis();
        // 3*60*1000 is 180000 ms. For example, a call two minutes after the last successful fetch
        // returns at once.
        if ((now - lastHeadlineTime) < 3*60*1000) {
            return;
        }
        if (headlineRequest == null) {
            headlineRequest = new HeadlineRequest(new BaseRequest.Callback<List<HeadlineBean>>() {

                @Override
                public void onSuccess(List<HeadlineBean> results) {
                    // A null result keeps the old queue and leaves the timestamp unchanged, so the
                    // throttle does not block the next attempt.
                    if (results != null) {
                        // The new list replaces the queue outright, so any unshown headlines are
                        // dropped.
                        headlines = results;
                        lastHeadlineTime = System.currentTimeMillis();
                    }
                    // A result that arrives while the ticker is running only swaps the queue; the
                    // current scroll goes on.
                    if (firstLoad || headlinesExhausted) {
                        showNextHeadline();
                        firstLoad = false;
                    }
                }

                @Override
                public void onFailure(ApiError error) {

                }
            });
        }
        if (!headlineRequest.isRunning()) {
            headlineRequest.execute();
        }
    }

    private void showNextHeadline() {
        if (headlines != null && headlines.size() > 0) {
            // For example, with eight queued: after three are shown, five remain, a refill is
            // requested (subject to the throttle) and then the queue drops to four.
            if (headlines.size() == 5) {
                loadHeadlines();
            }
            // Taking from the front empties the list returned by the request, one item per scroll.
            HeadlineBean headline = headlines.remove(0);
            // Headline content is rendered as HTML.
            scrollText.setScrollText(Html.fromHtml(headline.getContent()));
            scrollText.startScroll();
            headlinesExhausted = false;
        } else {
            // Marking the ticker exhausted lets the next successful fetch restart it. One is
            // asked for once the 3 minute throttle has surely passed.
            headlinesExhausted = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadHeadlines();
                }
            }, 3*60*1000);
        }
    }
}
