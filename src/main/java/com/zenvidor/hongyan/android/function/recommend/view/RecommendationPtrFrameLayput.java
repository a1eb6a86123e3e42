/*
 * Pull-to-refresh container that replaces touch dispatch so that a pull only drives the header
 * when the finger is lower than the top-part height given by a dimension resource. It works on
 * state inherited from CustomPtrFrameLayout, namely the start point, the position indicator, the
 * horizontal lock and the cancel flag. A down event sets this state, each move either passes the
 * event to the children or moves the header, and an up or cancel releases the header.
 */
package com.zenvidor.hongyan.android.function.recommend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;

import in.srain.cube.views.ptr.util.PtrCLog;

public class RecommendationPtrFrameLayput extends CustomPtrFrameLayout {
    /**
     * Kept only to read the top-part height resource during each move.
     */
    private Context context;

    public RecommendationPtrFrameLayput(Context context) {
        super(context);
        this.context = context;
    }

    public RecommendationPtrFrameLayput(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RecommendationPtrFrameLayput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Until the layout is enabled and has both content and header, every event is passed
        // straight on.
        if (!this.isEnabled() || this.content == null || this.headerView == null) {
            return this.dispatchTouchEventSuper(e);
        } else {
            switch (e.getAction()) {
                // Down records the start point, stops a running scroll, clears the horizontal lock,
                // and reaches the children once.
                case MotionEvent.ACTION_DOWN:
                    this.startX = e.getX();
                    this.startY = e.getY();
                    this.cancelEventSent = false;
                    this.ptrIndicator.onPressDown(e.getX(), e.getY());
                    this.scrollChecker.abortIfWorking();
                    this.preventForHorizontal = false;
                    this.dispatchTouchEventSuper(e);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    this.lastMoveEvent = e;
                    float offsetX;
                    float offsetY;
                    boolean moveUp;
                    boolean moveDown;
                    boolean canMoveUp;
                    // Horizontal lock: once sideways travel passes touchSlop and exceeds the
                    // vertical travel, the rest of the gesture goes to the children until the next
                    // down event. For example, dx=30 and dy=10 with a slop of 16 sets the lock.
                    if (this.disableWhenHorizontalMove) {
                        offsetX = e.getX() - this.startX;
                        offsetY = e.getY() - this.startY;
                        if (!this.preventForHorizontal && Math.abs(offsetX) > this.touchSlop && Math.abs(offsetX) > Math.abs(offsetY)) {
                            this.preventForHorizontal = true;
                        }
                    }

                    if (this.preventForHorizontal) {
                        return this.dispatchTouchEventSuper(e);
                    }

                    // The indicator yields the step since the last move, so a positive offsetY
                    // means the finger moved down.
                    this.ptrIndicator.onMove(e.getX(), e.getY());
                    offsetY = this.ptrIndicator.getOffsetY();
                    moveDown = offsetY > 0.0F;
                    moveUp = !moveDown;
                    canMoveUp = this.ptrIndicator.hasLeftStartPosition();
                    boolean canMoveDown;
                    // canMoveDown is computed only for this log line and drives no decision.
                    if (DEBUG) {
                        canMoveDown = this.ptrHandler != null && this.ptrHandler.checkCanDoRefresh(this, this.content, this.headerView);
                        PtrCLog.v(this.LOG_TAG, "ACTION_MOVE: offsetY:%s, currentPos: %s, moveUp: %s, canMoveUp: %s, moveDown: %s: canMoveDown: %s", offsetY, this.ptrIndicator.getCurrentPosY(), moveUp, canMoveUp, moveDown, canMoveDown);
                    }
                    // A downward pull that the handler refuses is passed to the children so the
                    // content can scroll instead. With no handler set, the pull goes on to the
                    // next check.
                    if (moveDown && this.ptrHandler != null
                            && !this.ptrHandler.checkCanDoRefresh(this, this.content, this.headerView)) {
                        return this.dispatchTouchEventSuper(e);
                    } else if ((moveUp && canMoveUp || moveDown) && e.getY() > context.getResources().getDimensionPixelSize(R.dimen.beauty_list_top_part_height)) {
                        this.movePos(offsetY);
                        return true;
                    }
                    // The break falls through to the plain dispatch after the switch.
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.ptrIndicator.onRelease();
                    // Release only matters if the header was pulled. If the finger also moved
                    // after the down event, the children get a cancel and the up event is
                    // consumed, so the lift is not taken as a click.
                    if (this.ptrIndicator.hasLeftStartPosition()) {
                        if (DEBUG) {
                            PtrCLog.d(this.LOG_TAG, "call onRelease when user release");
                        }

                        this.onRelease(false);
                        if (this.ptrIndicator.hasMovedAfterPressedDown()) {
                            this.sendCancelEvent();
                            return true;
                        }

                        return this.dispatchTouchEventSuper(e);
                    }

                    return this.dispatchTouchEventSuper(e);
            }

            return this.dispatchTouchEventSuper(e);
        }
    }
}
