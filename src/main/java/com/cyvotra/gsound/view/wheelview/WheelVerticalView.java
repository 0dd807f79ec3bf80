/*
 * Keeps the wheel's turn as one pixel offset, scrollPosition, and draws only the rows that fall
 * inside the view. While the finger drags, touches move the offset directly. On release a Scroller
 * either flings it with the finger's speed or snaps it to the nearest row, and computeScroll
 * advances the Scroller during drawing. Flags record the phase: a fling that ends turns into a
 * snap, and a snap that ends calls setCurrentItem, which sets the offset exactly to that row and
 * notifies listeners. Row height comes from measuring one empty adapter row and is cached until
 * the caches are cleared.
 */
package com.cyvotra.gsound.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the rows stack top to bottom and the row at the middle of the view is the one
 * the wheel stands on. A drag or a fling turns it, and it always comes to rest on a row, which
 * becomes the current item; a tap turns it to the tapped row.
 */
public class WheelVerticalView extends AbstractWheel {

    /**
     * Rows shown when the layout leaves the height open.
     */
    private static final int VISIBLE_ITEMS = 5;

    private static final int SNAP_DURATION = 200;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;

    /**
     * Measured from an empty row of the adapter's layout; 0 until then.
     */
    private int itemHeight;

    /**
     * Pixels the wheel has turned: row i stands in the middle at i * itemHeight.
     */
    private int scrollPosition;
    private float downY;
    private float lastY;
    private boolean isDragging;
    private boolean isFlinging;
    private boolean isSnapping;

    /**
     * Row views reused from one drawing to the next; the adapter binds each to an item.
     */
    private List<View> rowViews = new ArrayList<>();

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Stops any turning and stands the wheel on the item, or on the first row when none is
     * current.
     */
    @Override
    public void setCurrentItem(int index) {
        // Stopping the scroller first keeps computeScroll from moving the wheel off the new item
        // or firing a second setCurrentItem.
        scroller.forceFinished(true);
        isFlinging = false;
        isSnapping = false;
        super.setCurrentItem(index);
        // Example: item 3 with 40-pixel rows gives 120, and -1 stands the wheel on row 0 at 0.
        scrollPosition = Math.max(currentItem, 0) * getItemHeight();
    }

    @Override
    public void invalidateItemsLayout(boolean clearCaches) {
        if (clearCaches) {
            rowViews.clear();
            itemHeight = 0;
        }
        scrollPosition = Math.max(currentItem, 0) * getItemHeight();
        requestLayout();
        invalidate();
    }

    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null) {
            // Index -1 gives a row without text. Measured without bounds, its height is the
            // layout's natural height, and that height is used for every row.
            View row = viewAdapter.getItem(-1, null, null);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            row.measure(unspecified, unspecified);
            itemHeight = row.getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(VISIBLE_ITEMS * getItemHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getItemHeight();
        int count = getItemsCount();
        if (height == 0 || count == 0) {
            return;
        }
        // Top edge of row 0; the rows from first to last are those inside the view.
        int top = (getHeight() - height) / 2 - scrollPosition;
        // -top / height counts the rows lying wholly above the view; e.g. top -130 with 40-pixel
        // rows gives 3.
        int first = Math.max(0, -top / height);
        int last = Math.min(count - 1, (getHeight() - top) / height);
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // slot counts drawn rows from 0, so cached views are reused by their place on screen, not
        // by item index.
        for (int i = first, slot = 0; i <= last; i++, slot++) {
            if (slot == rowViews.size()) {
                rowViews.add(null);
            }
            View row = viewAdapter.getItem(i, rowViews.get(slot), null);
            rowViews.set(slot, row);
            row.measure(widthSpec, heightSpec);
            row.layout(0, 0, getWidth(), height);
            canvas.save();
            canvas.translate(0, top + i * height);
            row.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0 || getItemHeight() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                isFlinging = false;
                isSnapping = false;
                isDragging = false;
                // A new press stops any fling or snap where it is; the wheel settles again once
                // the finger lifts.
                downY = event.getY();
                // The wheel keeps the gesture; a scrolling parent must not take it over.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && Math.abs(event.getY() - downY) > touchSlop) {
                    isDragging = true;
                    lastY = event.getY();
                }
                if (isDragging) {
                    // Whole pixels only; the fraction stays in lastY for the next move.
                    int delta = (int) (lastY - event.getY());
                    // Example: lastY 100.0 with the finger at 92.6 gives delta (int) 7.4 = 7 and
                    // lastY 93.0, keeping the 0.4 for later.
                    lastY -= delta;
                    scrollPosition = clampPosition(scrollPosition + delta);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isDragging) {
                    // A tap: the row under the finger, counted from the middle row.
                    snapTo(Math.round((scrollPosition + event.getY() - getHeight() / 2f) / getItemHeight()));
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        isFlinging = true;
                        // The velocity is negated because a finger moving down, with positive y,
                        // turns the wheel back toward row 0. The fling stays between 0 and the
                        // last row's position.
                        scroller.fling(0, scrollPosition, 0, -velocity, 0, 0, 0, clampPosition(Integer.MAX_VALUE));
                        invalidate();
                    } else {
                        snapTo(nearestItem());
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                snapTo(nearestItem());
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, (getItemsCount() - 1) * getItemHeight()));
    }

    private int nearestItem() {
        // Rounds to the row nearest the middle; e.g. 130 with 40-pixel rows gives round(3.25) = 3.
        return Math.round((float) scrollPosition / getItemHeight());
    }

    /**
     * Turns the wheel to the row (kept inside the list); the row becomes current when the wheel
     * comes to rest on it.
     */
    private void snapTo(int index) {
        int target = clampPosition(index * getItemHeight());
        if (target == scrollPosition) {
            // Uses nearestItem rather than index, because index may lie outside the list while the
            // clamped position does not.
            setCurrentItem(nearestItem());
        } else {
            isSnapping = true;
            scroller.startScroll(0, scrollPosition, 0, target - scrollPosition, SNAP_DURATION);
            invalidate();
        }
    }

    /**
     * Moves the wheel along a fling or a snap, one drawing at a time; a fling ends in a snap, and
     * a snap in a new current item.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPosition = scroller.getCurrY();
            postInvalidateOnAnimation();
        } else if (isFlinging) {
            isFlinging = false;
            // A fling may stop between rows, so it always ends with a snap.
            snapTo(nearestItem());
        } else if (isSnapping) {
            isSnapping = false;
            // setCurrentItem also sets scrollPosition exactly to the row, removing any offset the
            // scroller left.
            setCurrentItem(nearestItem());
        }
    }
}
