package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line ticker: the text enters from the right edge, scrolls left until it is fully off,
 * then the listener is told.
 */
public class ScrollForeverTextView extends TextView {
    private static final long FRAME_MS = 16;

    public interface OnScrollEndListener {
        void onScrollEnd();
    }

    private OnScrollEndListener listener;
    private int maxViewWidth;
    private int speed = 3;
    private int x;
    private boolean scrolling;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) {
                return;
            }
            x += speed;
            scrollTo(x, 0);
            if (x >= getPaint().measureText(getText().toString())) {
                // Fully off the left edge: stop before telling, so the listener may start again.
                scrolling = false;
                if (listener != null) {
                    listener.onScrollEnd();
                }
            } else {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public ScrollForeverTextView(Context context) {
        super(context);
        init();
    }

    public ScrollForeverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollForeverTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(null);
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        this.listener = listener;
    }

    public void setMaxViewWidth(int maxViewWidth) {
        this.maxViewWidth = maxViewWidth;
    }

    /** Pixels moved per 16 ms frame. */
    public void setScrollSpeed(int pxPerFrame) {
        this.speed = pxPerFrame;
    }

    public void setScrollText(CharSequence text) {
        setText(text);
    }

    public void startScroll() {
        // A negative scroll x puts the text's start at the right edge.
        removeCallbacks(step);
        x = -maxViewWidth;
        scrollTo(x, 0);
        scrolling = true;
        postDelayed(step, FRAME_MS);
    }
}
