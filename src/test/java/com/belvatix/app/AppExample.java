/*
 * Walks the scroll views through a scripted session and prints what reached JavaScript after each
 * step, without asserting anything. It renders a vertical and a horizontal list, scrolls them,
 * inserts an item ahead of each one's first visible item, and asks RNNativeHelpers for content
 * offsets.
 */
package com.belvatix.app;

import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start example: the app's packages, from the MainApplication that Android creates from the
 * manifest, with the stand-in host in stubs/ doing React Native's part. Run it by name:
 * ./build.sh test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
  private AppHost app;
  /**
   * Index into bridge.received of the first call not yet printed, so each step shows only its own
   * calls.
   */
  private int printed;

  @Test
  public void run() throws Exception {
    app = new AppHost();
    JavaOnlyMap maintain = JavaOnlyMap.of("minIndexForVisible", 0);
    ViewGroup vertical = app.list("RCTScrollView", "height", JavaOnlyMap.of("maintainVisibleContentPosition", maintain,
        "initialScroll", JavaOnlyMap.of("index", 2, "offset", 50), "shouldScrollToFocusedView", true));
    ViewGroup horizontal = app.list("AndroidHorizontalScrollView", "width", JavaOnlyMap.of(
        "maintainVisibleContentPosition", maintain, "initialScroll", JavaOnlyMap.of("index", 1)));
    print("Rendered a vertical (tag " + vertical.getId() + ", initialScroll index 2 offset 50) and a horizontal (tag "
        + horizontal.getId() + ", initialScroll index 1) scroll view of ten 100-dp items each");

    vertical.scrollTo(0, 450);
    horizontal.scrollTo(650, 0);
    app.idle();
    print("Scrolled the vertical one to 450 px and the horizontal one to 650 px");

    // At one px per dp, 450 px falls inside item 4 (400 to 500) and 650 px inside item 6, so each
    // insert lands before the first visible item.
    app.insert(vertical, "height", 4);
    app.insert(horizontal, "width", 6);
    print("Inserted a 100-dp item before the first visible item of each (index 4 and 6)");

    // The first content item is no scroll view, so its call shows the module's answer for any
    // other view.
    int plain = AppHost.item(vertical, 0).getId();
    for (int tag : new int[] {vertical.getId(), horizontal.getId(), plain}) {
      app.bridge.callNativeMethod("RNNativeHelpers", "getScrollViewContentOffset", tag);
    }
    app.idle();
    print("Called RNNativeHelpers.getScrollViewContentOffset for tags " + vertical.getId() + ", "
        + horizontal.getId() + " and the plain view " + plain);
  }

  private void print(String step) {
    System.out.println(step + ":");
    // The list is synchronized, so iterating a subList of it must hold its lock.
    synchronized (app.bridge.received) {
      for (Object[] call : app.bridge.received.subList(printed, app.bridge.received.size())) {
        // The callback check comes first, so call[2] is read only for other calls; for
        // receiveEvent it is the event name.
        if (call[0].equals("callback") || "onVisibleItemsRangeChange".equals(call[2])) {
          System.out.println("  JavaScript received " + Arrays.toString(call));
        }
      }
      printed = app.bridge.received.size();
    }
  }
}
