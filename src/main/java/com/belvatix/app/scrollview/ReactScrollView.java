package com.belvatix.app.scrollview;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.scroll.FpsListener;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

/**
 * Adds three features on top of the stock React Native scroll view: keeping a tracked child at the
 * same on-screen spot when content above it changes, a one-time initial scroll, and
 * "onVisibleItemsRangeChange" events.
 */
public class ReactScrollView extends com.facebook.react.views.scroll.ReactScrollView {

  private @Nullable View mFirstVisibleChild;
  private int mFirstVisibleChildTop = 0;
  private @Nullable OverScroller mScroller;
  private ViewGroup mContentViewGroup;
  private ViewTreeObserver.OnPreDrawListener mPreDrawListener;
  private ViewGroup.OnHierarchyChangeListener mOnContentViewGroupHierarchyChangeListener;
  public boolean maintainVisibleContentPosition_enabled = false;
  public int maintainVisibleContentPosition_minIndexForVisible = 0;
  private boolean mInitialScrollItem_OnceScrolled = false;
  public boolean mInitialScroll_Enabled = false;
  public int mInitialScroll_Index;
  public boolean mInitialScroll_End = false;
  public int mInitialScroll_Offset = 0;
  public boolean mInitialScroll_StickToBottom = false;
  public boolean mShouldScrollToFocusedView = false;
  private boolean mContentViewGroupInitialLayoutFound = false;
  private @Nullable VisibleItemsRange mPreviousVisibleItemsRange;

  /**
   * The same as the two-argument constructor without an FPS listener.
   */
  public ReactScrollView(ReactContext context) {
    this(context, null);
  }

  public ReactScrollView(ReactContext context, @Nullable FpsListener fpsListener) {
    super(context, fpsListener);
    // Null when reflection failed, so every use below checks for null.
    mScroller = getOverScrollerFromParent();
    mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        if (mContentViewGroup != null) {
          int originalY = getScrollY();

          // A negative index means the tracked child is no longer inside the content view, so a
          // new anchor is picked instead of compensating.
          if (mFirstVisibleChild == null || mContentViewGroup.indexOfChild(mFirstVisibleChild) < 0) {
            // The View that should be kept visible has been removed, change it
            captureFirstVisibleChild();
          } else {
            // Measured without the top padding, on the same basis that captureFirstVisibleChild
            // records it.
            int currentYPosOfChild = mFirstVisibleChild.getTop() - mContentViewGroup.getPaddingTop();
            // Example: the child was recorded at 100 and content inserted above pushes it to 160.
            // The diff is 60, and scrolling down by 60 keeps the child where the user saw it.
            int diff = currentYPosOfChild - mFirstVisibleChildTop;
            if (diff != 0) {
              // The View we track has moved down or up, change the scroll accordingly (move up or down)
              setScrollY(getScrollY() + diff);

              // Need to wait for next paint
              if (getScrollY() == originalY) {
                // The scroll offset did not change, so there is nothing to repaint and this draw
                // may proceed.
                return true;
              }
              // A running fling started from the old offset. Restart it from the shifted offset
              // with the same direction and speed so momentum is not lost.
              if (mScroller != null && !mScroller.isFinished()) {
                // getCurrVelocity carries no sign, so the direction is taken from the distance
                // travelled so far.
                int momentumSpeed = (mScroller.getCurrY() - mScroller.getStartY()) < 0 ? -1 : 1; // -1 upward / 1 downward
                momentumSpeed *= (int) mScroller.getCurrVelocity();
                mScroller.abortAnimation(); // abort scrollTo animation
                // The y range is left open-ended here; the clamping blocks below pull the offset
                // back on a later pre-draw.
                mScroller.fling(
                  getScrollX(), getScrollY(), // start values
                  0, momentumSpeed, // x/y velocities
                  0, 0, 0, Integer.MAX_VALUE, // min/max x, min/max y
                  0, (getHeight() - getPaddingBottom() - getPaddingTop()) / 2 // overscroll x, overscroll y
                );
              }

              // Need to wait for next paint
              return false;
            }
          }

          // ---------------------------------------------
          // Never over-scroll the content-view.
          // ---------------------------------------------
          if (getScrollY() < 0) {
            // Same pattern as above: return true if the clamp changed nothing, otherwise stop any
            // animation and cancel this draw.
            setScrollY(0);

            if (getScrollY() == originalY) {
              return true; // already scrolled at end-point
            }

            if (mScroller != null && !mScroller.isFinished()) {
              mScroller.abortAnimation(); // abort scrollTo animation
            }

            // Need to wait for next paint
            return false;
          }

          if(mContentViewGroup != null) {
            // Example: content 1000 tall with no padding in a 400 viewport gives a maximum of 600.
            // Content shorter than the viewport gives 0.
            int scrollMaxEndY = Math.max(0, mContentViewGroup.getHeight() - mContentViewGroup.getPaddingBottom() - mContentViewGroup.getPaddingTop() - (getHeight() - getPaddingBottom() - getPaddingTop()));
            if (getScrollY() > scrollMaxEndY) {
              setScrollY(scrollMaxEndY);

              if (getScrollY() == originalY) {
                return true; // already scrolled at end-point
              }

              if (mScroller != null && !mScroller.isFinished()) {
                mScroller.abortAnimation(); // abort scrollTo animation
              }

              // Need to wait for next paint
              return false;

            }
          }
          // ---------------------------------------------
        }

        return true;
      }
    };

    mOnContentViewGroupHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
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
   * Static, so the reflective lookup is attempted at most once and shared by all instances.
   */
  private static @Nullable Field sScrollerField;
  private static boolean sTriedToGetScrollerField = false;

  private @Nullable OverScroller getOverScrollerFromParent() {
    if (!sTriedToGetScrollerField) {
      sTriedToGetScrollerField = true;
      try {
        // Reads the private scroller of android.widget.ScrollView. If the field does not exist,
        // sScrollerField stays null.
        sScrollerField = ScrollView.class.getDeclaredField("mScroller");
        sScrollerField.setAccessible(true);
      } catch (NoSuchFieldException e) {
        Log.w(
          "ReactNative",
          "Failed to get mScroller field for ScrollView! "
            + "This app will exhibit the bounce-back scrolling bug :(");
      }
    }

    if (sScrollerField != null) {
      try {
        Object scroller = sScrollerField.get(this);
        if (scroller instanceof OverScroller) {
          return (OverScroller) scroller;
        } else {
          Log.w(
            "ReactNative",
            "Failed to cast mScroller field in ScrollView (probably due to OEM changes to AOSP)! "
              + "This app will exhibit the bounce-back scrolling bug :(");
        }
      } catch (IllegalAccessException e) {
        // setAccessible ran already, so an access failure here is rethrown unchecked.
        throw new RuntimeException("Failed to get mScroller from ScrollView!", e);
      }
    }

    return null;
  }

  /**
   * Every scroll re-anchors the tracked child. The pre-draw listener therefore compensates only
   * for layout moves made after the latest scroll.
   */
  @Override
  protected void onScrollChanged(int x, int y, int oldX, int oldY) {
    // Keep current position naively.
    captureFirstVisibleChild();

    // Emit visible items event.
    emitVisibleItemsRangeChangedEvent();

    super.onScrollChanged(x, y, oldX, oldY);
  }

  /** Utility function to record current visible item we keep a reference of. */
  private void captureFirstVisibleChild() {
    if (!maintainVisibleContentPosition_enabled || mContentViewGroup == null) {
      return;
    }

    // Find first item whose top edge is at or below the scroll position
    for (int index = this.maintainVisibleContentPosition_minIndexForVisible; index < mContentViewGroup.getChildCount(); index++) {
      View child = mContentViewGroup.getChildAt(index);
      int top = child.getTop();
      if (top >= this.getScrollY()) {
        this.mFirstVisibleChild = child;
        this.mFirstVisibleChildTop = top - mContentViewGroup.getPaddingTop();
        break;
      }
    }
  }

  @Override
  public void onChildViewAdded(View parent, View child) {
    super.onChildViewAdded(parent, child);

    // Only a direct ViewGroup child becomes the content view. The pre-draw listener is attached
    // only if maintenance is already enabled when the child is added.
    if (parent == this && child instanceof ViewGroup) {
      mContentViewGroup = (ViewGroup) child;
      mContentViewGroup.setOnHierarchyChangeListener(mOnContentViewGroupHierarchyChangeListener);

      if (maintainVisibleContentPosition_enabled) {
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
      }
    }
  }

  @Override
  public void onChildViewRemoved(View parent, View child) {
    super.onChildViewRemoved(parent, child);
    // Any removal clears tracking and detaches both listeners, whichever child was removed.
    mFirstVisibleChild = null;

    if (mContentViewGroup != null) {
      mContentViewGroup.setOnHierarchyChangeListener(null);
    }

    mContentViewGroup = null;
    this.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
  }

  // The window's observer would otherwise keep the listener, and with it this view, after the view
  // leaves the window. A listener that a floating observer merged on attach is not added twice.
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

  private void performInitialScroll()
  {
    // Waits for both a content layout and a non-zero height. Once past this guard, the scroll runs
    // at most once.
    if (!mContentViewGroupInitialLayoutFound || this.getHeight() <= 0) return;

    if (mInitialScrollItem_OnceScrolled) return;
    // The flag is set before checking mInitialScroll_Enabled, so enabling initialScroll after the
    // first eligible layout has no effect.
    mInitialScrollItem_OnceScrolled = true;

    if (!mInitialScroll_Enabled) return;

    if (mInitialScroll_End)
    {
      // Example: content 2000 tall in an 800 viewport scrolls to 1200.
      this.setScrollY(mContentViewGroup.getHeight() - this.getHeight());
    }
    else
    {
      // getChildAt returns null for an out-of-range index, which skips the scroll.
      View item = mContentViewGroup.getChildAt(mInitialScroll_Index);
      if (item != null)
      {
        if (mInitialScroll_StickToBottom) {
          // Aligns the item's bottom edge with the viewport's bottom. Example: bottom 1500, height
          // 800, offset 0 gives 700.
          this.setScrollY(item.getBottom() - this.getHeight() + mInitialScroll_Offset);
        } else {
          this.setScrollY(item.getTop() + mInitialScroll_Offset);
        }
      }
    }

    emitVisibleItemsRangeChangedEvent();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // A size change may be the first moment the height is non-zero, which unblocks the initial
    // scroll.
    performInitialScroll();
    emitVisibleItemsRangeChangedEvent();
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // Marks the content as laid out, so the initial scroll can run from here or from
    // onSizeChanged.
    mContentViewGroupInitialLayoutFound = true;
    performInitialScroll();
    emitVisibleItemsRangeChangedEvent();

    // The parent's layout handling runs only when position maintenance is off; otherwise the
    // pre-draw listener owns scroll adjustment.
    if (!maintainVisibleContentPosition_enabled) {
      super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }
  }

  public void emitVisibleItemsRangeChangedEvent()
  {
    if (mContentViewGroup == null) return;

    VisibleItemsRange range = new VisibleItemsRange();
    // Insets both viewport edges by 5 px, so an item touching an edge exactly still counts as
    // visible.
    int edgeInset = 5; // NOTE: quick fix, because bottom-most item not considered visible if edge-item is exactly on bottom-edge of scrollview

    int scrollTop = getScrollY() + edgeInset;
    int scrollBottom = getScrollY() + getHeight() - edgeInset;

    for (int i = 0; i < mContentViewGroup.getChildCount(); i++)
    {
      View child = mContentViewGroup.getChildAt(i);
      if (child == null) continue;

      boolean isVisible = (child.getTop() >= scrollTop && child.getTop() < scrollBottom) || //top is visible
                          (child.getBottom() > scrollTop && child.getBottom() <= scrollBottom) || //bottom is visible
                          (child.getTop() < scrollTop && child.getBottom() > scrollBottom); //covers whole view
      // The range is contiguous. The first visible child sets min and a provisional max, and the
      // first invisible child after it ends the range.
      if (range.minIdx == -1)
      {
        if (isVisible)
        {
          range.minIdx = i;
          range.maxIdx = mContentViewGroup.getChildCount() - 1; // must iterate further to know real max-index!
        }
      }
      else if (!isVisible)
      {
        range.maxIdx = i - 1;
        break;
      }
    }

    // No visible child means no event is emitted.
    if (range.minIdx < 0 || range.minIdx >= mContentViewGroup.getChildCount()) return;
    if (range.maxIdx < 0 || range.maxIdx >= mContentViewGroup.getChildCount()) return;

    View child_min = mContentViewGroup.getChildAt(range.minIdx);
    View child_max = mContentViewGroup.getChildAt(range.maxIdx);

    if (child_min == null) return;
    if (child_max == null) return;

    range.fromReactTag = child_min.getId();
    range.toReactTag = child_max.getId();

    // check if has changed (because we might run last thing at end of layout/child-changes, for example)
    if (mPreviousVisibleItemsRange != null &&
        mPreviousVisibleItemsRange.minIdx == range.minIdx &&
        mPreviousVisibleItemsRange.maxIdx == range.maxIdx &&
        mPreviousVisibleItemsRange.fromReactTag == range.fromReactTag &&
        mPreviousVisibleItemsRange.toReactTag == range.toReactTag)
    {
      return; // no changes to report
    }

    // Reached only when an index or tag differs from the last emitted range; the first range is
    // always emitted.
    WritableMap event = Arguments.createMap();
    event.putInt("fromIndex", range.minIdx);
    event.putInt("toIndex", range.maxIdx);
    event.putInt("fromReactTag", child_min.getId());
    event.putInt("toReactTag", child_max.getId());
    ((ReactContext)this.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(this.getId(), "onVisibleItemsRangeChange", event);

    mPreviousVisibleItemsRange = range;
  }

  // Without shouldScrollToFocusedView no focused view is passed on, so neither React Native nor
  // ScrollView scrolls to it; focus still moves to the child.
  @Override
  public void requestChildFocus(View child, View focused) {
    super.requestChildFocus(child, mShouldScrollToFocusedView ? focused : null);
  }

  // Never scroll to bring a requested child rectangle on screen
  @Override
  public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
    // Focus and child requests never move the scroll position.
    return false;
  }
}
