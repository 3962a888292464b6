/*
 * Horizontal React Native scroll view with three additions: holding the first visible child at a
 * steady screen position while content changes (maintainVisibleContentPosition), a one-time
 * initial scroll to an item or to the end, and an onVisibleItemsRangeChange event that reports
 * which children overlap the viewport. A ViewGroup added directly to this view becomes the
 * content; its layout and child changes and this view's scroll and size changes feed the initial
 * scroll and the range event. A pre-draw listener compares the anchor child's position against the
 * value recorded at capture and shifts scrollX, or adjusts a running fling, before the frame is
 * drawn. Range events are only sent when the range differs from the last one sent.
 */
package com.belvatix.app.scrollview;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.scroll.FpsListener;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

public class ReactHorizontalScrollView extends com.facebook.react.views.scroll.ReactHorizontalScrollView
        implements ViewGroup.OnHierarchyChangeListener, View.OnLayoutChangeListener{

    /**
     * Anchor child's left edge minus the content's left padding, recorded at capture; the pre-draw
     * pass measures how far the anchor has moved from this value.
     */
    private int mFirstVisibleChildLeft = 0;
    /**
     * Last range sent to JavaScript; an identical range is not sent again.
     */
    private VisibleItemsRange mPreviousVisibleItemsRange;

    /**
     * Set by the content's first layout change; performInitialScroll does nothing until then.
     */
    private boolean mContentViewGroupInitialLayoutFound = false;

    /**
     * The platform scroller read by reflection, used to redirect or stop a fling; null when it
     * could not be obtained.
     */
    private @Nullable OverScroller mScroller;
    private ViewGroup.OnHierarchyChangeListener mOnContentViewGroupHierarchyChangeListener;

    /**
     * The ViewGroup child treated as scroll content; set in onChildViewAdded and cleared by any
     * child removal.
     */
    private ViewGroup mContentViewGroup;
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener;

    /**
     * Set from the maintainVisibleContentPosition prop; children below minIndexForVisible are
     * never picked as the anchor.
     */
    public boolean maintainVisibleContentPosition_enabled = false;
    public int maintainVisibleContentPosition_minIndexForVisible = 0;

    /**
     * Set on the first real attempt and never reset, so the initial scroll runs at most once per
     * view.
     */
    private boolean mInitialScrollItem_OnceScrolled = false;
    public boolean mInitialScroll_Enabled = false;
    public boolean mInitialScroll_End = false;
    /**
     * The initialScroll fields are written by the manager's initialScroll prop and read only in
     * performInitialScroll.
     */
    public int	mInitialScroll_Index;
    public int mInitialScroll_Offset = 0;
    public boolean mInitialScroll_StickToBottom = false;

    /**
     * Anchor child whose screen position the pre-draw listener holds steady.
     */
    @Nullable
    private View mFirstVisibleChild;
    /**
     * Anchor last acknowledged by the pre-draw pass; in maintain mode the range event is
     * suppressed until the child computed as first visible equals this view.
     */
    View mFirstVisibleChildClean;

    /**
     * Passes no FpsListener to the base and, unlike the two-argument form, sets up no listeners
     * and no scroller.
     */
    public ReactHorizontalScrollView(ReactContext context) {
        super(context,null);
    }

    public ReactHorizontalScrollView(ReactContext context,@Nullable FpsListener fpsListener) {
        super(context, fpsListener);
        // Listens for direct children so the content ViewGroup can be picked up.
        setOnHierarchyChangeListener(this);
        mScroller = getOverScrollerFromParent();
        // Runs before every draw while registered; returning false cancels the current draw so the
        // next pass draws with the corrected scroll position.
        mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only active the mPreDrawListener when maintainVisibleContentPosition_enabled is true
                ViewGroup contentView = mContentViewGroup;
                if (contentView != null) {
                    final int scrollX = getScrollX();

                    // With no anchor, or an anchor no longer in the content, a new anchor is
                    // captured instead of correcting.
                    if (mFirstVisibleChild == null || mContentViewGroup.indexOfChild(mFirstVisibleChild) < 0) {
                        captureFirstVisibleChild();
                    } else {
                        // Keep the first visible child at the same offset after the content changed
                        final int firstChildDelta =
                                (mFirstVisibleChild.getLeft() - contentView.getPaddingLeft()) -
                                        mFirstVisibleChildLeft;

                        if (firstChildDelta != 0) {
                            setScrollX(getScrollX() + firstChildDelta);
                            // If setScrollX had no effect, nothing changed on screen and the draw
                            // goes ahead.
                            if (getScrollX() == scrollX) {
                                return true;
                            }

                            // Adjust a running fling so it continues from the corrected position
                            if (mScroller != null && !mScroller.isFinished()) {
                                int width = getWidth() - getPaddingRight() - getPaddingLeft();

                                // getCurrVelocity is a magnitude, so the sign comes from the
                                // direction moved since the fling began.
                                int currentVelocity =
                                        ((mScroller.getCurrX() - mScroller.getStartX() < 0) ? -1 :
                                                1) *
                                                (int) mScroller.getCurrVelocity();
                                // A rightward fling restarts from the corrected position at its
                                // current speed, limited horizontally from 0 to Integer.MAX_VALUE
                                // with half the inner width as overscroll; a zero or leftward one
                                // is stopped and the view jumps to its old end point plus the
                                // delta.
                                if (currentVelocity > 0) {
                                    mScroller.abortAnimation();
                                    mScroller.fling(
                                            getScrollX(),
                                            getScrollY(),
                                            currentVelocity,
                                            0,
                                            0,
                                            Integer.MAX_VALUE,
                                            0,
                                            0,
                                            width / 2,
                                            0);

                                } else {
                                    final int finalXAddedDelta = mScroller.getFinalX() + firstChildDelta;
                                    mScroller.abortAnimation();
                                    setScrollX(finalXAddedDelta);
                                }

                            }

                            // Cancel this frame; the next pass redraws at the new position.
                            return false;
                        }
                    }

                    // Clamp the scroll position to the content bounds
                    if (getScrollX() < 0) {
                        setScrollX(0);
                        if (getScrollX() == scrollX) {
                            return true;
                        }

                        if (mScroller != null && !mScroller.isFinished()) {
                            mScroller.abortAnimation();
                        }

                        return false;
                    }

                    if (contentView != null) {
                        // Largest scroll is content inner width minus viewport inner width, never
                        // below 0: content 1000 wide and viewport 400, both without padding, give
                        // 600.
                        final int maxScrollX =
                                Math.max(0, contentView.getWidth() -
                                        contentView.getPaddingRight() -
                                        contentView.getPaddingLeft() -
                                        (getWidth() -
                                                getPaddingRight() -
                                                getPaddingLeft()));
                        if (getScrollX() > maxScrollX) {
                            setScrollX(maxScrollX);
                            if (getScrollX() == scrollX) {
                                return true;
                            }

                            if (mScroller != null && !mScroller.isFinished()) {
                                mScroller.abortAnimation();
                            }

                            return false;
                        }
                    }
                }

                // Acknowledges a new anchor and emits the range once for it, reached only when no
                // correction cancelled this frame.
                if (mFirstVisibleChildClean != mFirstVisibleChild) {
                    mFirstVisibleChildClean = mFirstVisibleChild;
                    emitVisibleItemsRangeChangedEvent();
                }

                return true;
            }
        };
        // Adding or removing a content child changes which children are visible, so the range is
        // recomputed.
        mOnContentViewGroupHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() { // it's for ItemRange event
            @Override
            public void onChildViewAdded(View parent, View child) {
                emitVisibleItemsRangeChangedEvent();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                emitVisibleItemsRangeChangedEvent();
            }
        };
    }

    /**
     * Shared by all instances and looked up only once; if the field is missing it stays null and
     * every instance gets no scroller.
     */
    @Nullable
    private static Field sScrollerField;
    private static boolean sTriedToGetScrollerField = false;

    private @Nullable OverScroller getOverScrollerFromParent() {
        if (!sTriedToGetScrollerField) {
            sTriedToGetScrollerField = true;
            try {
                sScrollerField = HorizontalScrollView.class.getDeclaredField("mScroller");
                sScrollerField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.w(
                        "ReactNative",
                        "Failed to get mScroller field for ScrollView! " +
                                "This app will exhibit the bounce-back scrolling bug :(");
            }
        }

        if (sScrollerField != null) {
            try {
                // Reads this view's own scroller object from the platform field.
                Object scroller = sScrollerField.get(this);
                if (scroller instanceof OverScroller) {
                    return (OverScroller) scroller;
                } else {
                    Log.w(
                            "ReactNative",
                            "Failed to cast mScroller field in ScrollView (probably due to OEM changes to AOSP)! " +
                                    "This app will exhibit the bounce-back scrolling bug :(");
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Failed to get mScroller from ScrollView!", e);
            }
        }

        return null;
    }

    /**
     * Every scroll re-anchors and then reports the range before the base class handles the change.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        captureFirstVisibleChild();
        emitVisibleItemsRangeChangedEvent();
        super.onScrollChanged(x, y, oldX, oldY);
    }

    /**
     * Picks the first child, starting at minIndexForVisible, whose left edge is at or right of
     * scrollX; if none qualifies the previous anchor is kept.
     */
    private void captureFirstVisibleChild() { // first visible child by scrolling x
        if (!maintainVisibleContentPosition_enabled || mContentViewGroup == null) {
            return;
        }

        for (int i = maintainVisibleContentPosition_minIndexForVisible; i < mContentViewGroup.getChildCount(); i++) {
            View child = mContentViewGroup.getChildAt(i);
            if (child.getLeft() >= getScrollX()) {
                mFirstVisibleChild = child;
                mFirstVisibleChildLeft = child.getLeft() - mContentViewGroup.getPaddingLeft();
                return;
            }
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Only a ViewGroup added directly to this view becomes content; the pre-draw listener is
        // added only if maintain mode is already on, otherwise it waits for the next attach to a
        // window.
        if (parent == this && child instanceof ViewGroup) {
            mContentViewGroup = (ViewGroup) child;
            mContentViewGroup.addOnLayoutChangeListener(this);
            mContentViewGroup.setOnHierarchyChangeListener(mOnContentViewGroupHierarchyChangeListener);
            if(maintainVisibleContentPosition_enabled) {
                getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Any removed child, not only the content, clears the anchor and the content and stops the
        // pre-draw work.
        mFirstVisibleChild = null;
        if(mContentViewGroup!=null) {
            mContentViewGroup.removeOnLayoutChangeListener(this);
        }
        mContentViewGroup = null;

        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
    }

    // The window's observer would otherwise keep the listener, and with it this view, after the
    // view leaves the window. A listener that a floating observer merged on attach is not added
    // twice.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mContentViewGroup != null && maintainVisibleContentPosition_enabled) {
            getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
            getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
    }

    /**
     * Needs the content's first layout and a positive width; after that it runs at most once, and
     * the flag is set before mInitialScroll_Enabled is checked, so if the prop is off at that
     * moment the chance is used up.
     */
    private void performInitialScroll() {
        if (!mContentViewGroupInitialLayoutFound) {
            return;
        }
        if (getWidth() <= 0) {
            return;
        }
        if (mInitialScrollItem_OnceScrolled) { // Allow scroll once
            return;
        }
        mInitialScrollItem_OnceScrolled = true;
        if (mInitialScroll_Enabled) {
            if (mInitialScroll_End) {
                // Aligns the content's right end with the viewport: content 1500 wide in a
                // 400-wide view gives scrollX 1100.
                setScrollX(mContentViewGroup.getWidth() - getWidth());
            } else {
                // getChildAt returns null for an index out of range, which skips the scroll but
                // still emits the range.
                View targetItem = mContentViewGroup.getChildAt(mInitialScroll_Index);
                if (targetItem != null) {
                    // stickToBottom aligns the item's right edge with the viewport's right edge:
                    // right 900, width 400, offset 0 gives 500; otherwise the item's left edge
                    // plus the offset becomes scrollX.
                    if (mInitialScroll_StickToBottom) {
                        setScrollX(targetItem.getRight() - getWidth() + mInitialScroll_Offset);
                    } else {
                        setScrollX(targetItem.getLeft() + mInitialScroll_Offset);
                    }
                }
            }
            emitVisibleItemsRangeChangedEvent();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width,height,oldWidth,oldHeight);
        // A size change can supply the positive width the initial scroll waits for.
        performInitialScroll();
        emitVisibleItemsRangeChangedEvent();
    }

    @Override
    public void onLayoutChange(View view, int new_left, int new_top, int new_right, int new_bottom, int old_left, int old_top, int old_right, int old_bottom) {
        // Any content layout change counts as the initial layout and retries the initial scroll.
        mContentViewGroupInitialLayoutFound = true;
        performInitialScroll();
        emitVisibleItemsRangeChangedEvent();
    }

    /**
     * Finds the contiguous run of content children overlapping the viewport and sends it to
     * JavaScript unless it matches the last range sent.
     */
    public void emitVisibleItemsRangeChangedEvent() {
        if (mContentViewGroup == null) {
            return;
        }

        // In maintain mode, nothing is sent while no child qualifies or the pre-draw pass has not
        // yet acknowledged the same anchor.
        if (maintainVisibleContentPosition_enabled) { // for maintainVisibleContentPosition
            View firstVisibleView = null;
            for (int i = maintainVisibleContentPosition_minIndexForVisible; i < mContentViewGroup.getChildCount(); i++) {
                View child = mContentViewGroup.getChildAt(i);
                if (child.getLeft() >= getScrollX()) {
                    firstVisibleView = child;
                    break;
                }
            }

            if (firstVisibleView == null || mFirstVisibleChildClean != firstVisibleView) {
                return;
            }
        }

        VisibleItemsRange itemsRange = new VisibleItemsRange();
        int scrollX = getScrollX();
        int scrollEndX = getScrollX() + getWidth();
        for (int i = 0; i < mContentViewGroup.getChildCount(); i++) {
            View view = mContentViewGroup.getChildAt(i);

            if (view == null) {
                continue;
            }
            // A child counts if its left edge is inside, its right edge is inside, or it spans the
            // whole viewport: with viewport 100 to 500, a child from 80 to 120 counts by its right
            // edge.
            boolean visibleX = (
                    (view.getLeft() >= scrollX && view.getLeft() < scrollEndX) ||
                            (view.getRight() > scrollX && view.getRight() <= scrollEndX) ||
                            (view.getLeft() < scrollX && view.getRight() > scrollEndX)
            );

            // The first visible child sets minIdx and a provisional maxIdx at the last child; the
            // first non-visible child after it ends the range at i - 1.
            if (itemsRange.minIdx == -1) {
                if (visibleX) {
                    itemsRange.minIdx = i;
                    itemsRange.maxIdx = mContentViewGroup.getChildCount() - 1;
                }
            } else {
                // Assuming items are always sorted from left to right
                if (!visibleX) {
                    itemsRange.maxIdx = i - 1;
                    break;
                }
            }
        }

        // No visible child leaves minIdx out of range, and nothing is sent.
        if (itemsRange.minIdx < 0 || itemsRange.minIdx >= mContentViewGroup.getChildCount()) {
            return;
        }
        if (itemsRange.maxIdx < 0 || itemsRange.maxIdx >= mContentViewGroup.getChildCount()) {
            return;
        }

        View minView = mContentViewGroup.getChildAt(itemsRange.minIdx);
        View maxView = mContentViewGroup.getChildAt(itemsRange.maxIdx);
        if (minView == null || maxView == null) {
            return;
        }

        // React tags are the children's view ids.
        itemsRange.fromReactTag = minView.getId();
        itemsRange.toReactTag = maxView.getId();

        if (mPreviousVisibleItemsRange != null &&
                mPreviousVisibleItemsRange.minIdx == itemsRange.minIdx &&
                mPreviousVisibleItemsRange.maxIdx == itemsRange.maxIdx &&
                mPreviousVisibleItemsRange.fromReactTag == itemsRange.fromReactTag &&
                mPreviousVisibleItemsRange.toReactTag == itemsRange.toReactTag
        ) {
            return;
        }

        WritableMap event = Arguments.createMap();
        event.putInt("fromIndex", itemsRange.minIdx);
        event.putInt("toIndex", itemsRange.maxIdx);
        event.putInt("fromReactTag", minView.getId());
        event.putInt("toReactTag", maxView.getId());

        ((ReactContext) getContext())
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), "onVisibleItemsRangeChange", event);
        mPreviousVisibleItemsRange = itemsRange;
    }
}
