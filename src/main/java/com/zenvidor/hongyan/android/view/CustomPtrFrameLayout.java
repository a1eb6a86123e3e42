package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * PtrFrameLayout that keeps its own copies of the state the library holds privately, so a
 * subclass can run its own touch handling. The indicator is shared with the base, so layout
 * and the base's close-after-complete scroll see the same position.
 */
public class CustomPtrFrameLayout extends PtrFrameLayout {
    protected View content;
    protected View headerView;
    protected float startX;
    protected float startY;
    protected boolean cancelEventSent;
    protected PtrIndicator ptrIndicator;
    protected ScrollChecker scrollChecker;
    protected boolean preventForHorizontal;
    protected MotionEvent lastMoveEvent;
    protected boolean disableWhenHorizontalMove;
    protected int touchSlop;
    protected PtrHandler ptrHandler;
    private boolean refreshing;

    public CustomPtrFrameLayout(Context context) {
        this(context, null);
    }

    public CustomPtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Carry over what the base read from attrs before swapping in the shared indicator.
        ptrIndicator = new PtrIndicator();
        ptrIndicator.setResistance(getResistance());
        ptrIndicator.setRatioOfHeaderHeightToRefresh(getRatioOfHeaderToHeightRefresh());
        setPtrIndicator(ptrIndicator);
        scrollChecker = new ScrollChecker();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // refreshComplete() is final in the base; its complete step calls UI handlers, then
        // scrolls back to the start itself (same indicator and views).
        addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                if (refreshing) {
                    refreshing = false;
                    scrollChecker.abortIfWorking();
                }
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getContentView();
        headerView = getHeaderView();
    }

    @Override
    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
        super.disableWhenHorizontalMove(disable);
    }

    @Override
    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
        super.setPtrHandler(handler);
    }

    /** Plain ViewGroup dispatch to the children. */
    protected boolean dispatchTouchEventSuper(MotionEvent e) {
        return dispatchTouchEventSupper(e);
    }

    /** Moves header and content by deltaY, never above the start position. */
    protected void movePos(float deltaY) {
        if (deltaY < 0 && ptrIndicator.isInStartPosition()) {
            return;
        }
        int to = ptrIndicator.getCurrentPosY() + (int) deltaY;
        if (ptrIndicator.willOverTop(to)) {
            to = PtrIndicator.POS_START;
        }
        ptrIndicator.setCurrentPos(to);
        int change = to - ptrIndicator.getLastPosY();
        if (change == 0) {
            return;
        }
        if (headerView != null) {
            headerView.offsetTopAndBottom(change);
        }
        if (content != null && !isPinContent()) {
            content.offsetTopAndBottom(change);
        }
        invalidate();
    }

    /** Past the refresh offset with a handler: refresh and hold the header; else close. */
    protected void onRelease(boolean stayForLoading) {
        int duration = (int) getDurationToClose();
        if (refreshing || (ptrHandler != null && ptrIndicator.isOverOffsetToRefresh())) {
            if (refreshing && stayForLoading) {
                return;
            }
            scrollChecker.tryToScrollTo(ptrIndicator.getOffsetToKeepHeaderWhileLoading(), duration);
            if (!refreshing) {
                // After the scroll starts, so a refresh that completes at once can stop it.
                refreshing = true;
                ptrHandler.onRefreshBegin(this);
            }
        } else {
            scrollChecker.tryToScrollTo(PtrIndicator.POS_START, duration);
        }
    }

    /** Sends the children one ACTION_CANCEL built from the last move, so they drop the gesture. */
    protected void sendCancelEvent() {
        if (cancelEventSent || lastMoveEvent == null) {
            return;
        }
        cancelEventSent = true;
        MotionEvent last = lastMoveEvent;
        MotionEvent e = MotionEvent.obtain(last.getDownTime(),
                last.getEventTime() + ViewConfiguration.getLongPressTimeout(),
                MotionEvent.ACTION_CANCEL, last.getX(), last.getY(), last.getMetaState());
        // Straight to the children: the base's own dispatchTouchEvent would run its pull logic.
        dispatchTouchEventSuper(e);
        e.recycle();
    }

    /** Scrolls the header to a position, one movePos step per frame. */
    protected class ScrollChecker implements Runnable {
        private final Scroller scroller = new Scroller(getContext());
        private int lastY;
        private boolean running;

        @Override
        public void run() {
            boolean finish = !scroller.computeScrollOffset() || scroller.isFinished();
            int y = scroller.getCurrY();
            int delta = y - lastY;
            lastY = y;
            if (delta != 0) {
                movePos(delta);
            }
            if (finish) {
                reset();
            } else {
                post(this);
            }
        }

        public void abortIfWorking() {
            if (running) {
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                reset();
            }
        }

        public void tryToScrollTo(int to, int duration) {
            if (ptrIndicator.isAlreadyHere(to)) {
                return;
            }
            abortIfWorking();
            int distance = to - ptrIndicator.getCurrentPosY();
            lastY = 0;
            scroller.startScroll(0, 0, 0, distance, duration);
            running = true;
            post(this);
        }

        private void reset() {
            running = false;
            lastY = 0;
            removeCallbacks(this);
        }
    }
}
