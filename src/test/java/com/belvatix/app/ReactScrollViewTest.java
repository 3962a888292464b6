/*
 * Tests the vertical list alone: which items its range event counts and when it fires, that a view
 * from the one-argument constructor lets a frame draw, and that focus scrolls it only with
 * shouldScrollToFocusedView.
 */
package com.belvatix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.belvatix.app.scrollview.ReactScrollView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.views.view.ReactViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReactScrollViewTest {

  @Test
  public void reportsTheItemsVisibleInsideTheInsetOnlyWhenTheyChange() {
    AppHost app = new AppHost();
    ViewGroup list = app.list("RCTScrollView", "height", new JavaOnlyMap());
    // At 395 item 3 ends 5 px below the top edge, and at 402 item 7 starts 2 px above the bottom edge.
    list.scrollTo(0, 395);
    // Item 6, with 95 px showing at 395, is counted, while item 3 with only 5 px is not.
    int[] range = {4, 6, AppHost.item(list, 4).getId(), AppHost.item(list, 6).getId()};
    assertArrayEquals(range, app.lastRange(list));
    int events = app.ranges(list).size();
    list.scrollTo(0, 402);
    assertArrayEquals(range, app.lastRange(list));
    // The count is the same as before the second scroll, so an unchanged range sends no event.
    assertEquals(events, app.ranges(list).size());
  }

  @Test
  public void aViewFromTheOneArgumentConstructorDrawsWhileMaintainingThePosition() {
    AppHost app = new AppHost();
    ReactScrollView list = new ReactScrollView(app.bridge.context);
    list.maintainVisibleContentPosition_enabled = true;
    list.addView(new ReactViewGroup(app.bridge.context));
    // dispatchOnPreDraw returns true when a listener cancels the draw, so false means this frame
    // draws, although the view is in no window and was never laid out.
    assertFalse(list.getViewTreeObserver().dispatchOnPreDraw());
  }

  @Test
  public void scrollsToAFocusedChildOnlyWithShouldScrollToFocusedView() {
    AppHost app = new AppHost();
    ViewGroup still = app.list("RCTScrollView", "height", new JavaOnlyMap());
    ViewGroup follows = app.list("RCTScrollView", "height", JavaOnlyMap.of("shouldScrollToFocusedView", true));
    for (ViewGroup list : new ViewGroup[] {still, follows}) {
      View item = AppHost.item(list, 5);
      item.setFocusableInTouchMode(true);
      assertFalse(list.requestChildRectangleOnScreen(item, new Rect(0, 0, 100, 100), true));
      assertEquals(0, list.getScrollY());
      assertTrue(item.requestFocus());
      assertSame(item, list.findFocus());
    }
    assertEquals(0, still.getScrollY());
    // Item 5 spans 500 to 600, so showing it in the 300-px window takes a scroll of 600 minus 300.
    assertEquals(300, follows.getScrollY());
  }
}
