/*
 * Runs each test once for the vertical and once for the horizontal list, with positions read and
 * set along that list's axis. The tests cover keeping the first visible item in place and clamping
 * the position at the pre-draw pass while attached, scrolling once at start, and the manager's
 * exported event and prop parsing.
 */
package com.belvatix.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** What the vertical and the horizontal scroll view share, each along its own axis. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScrollViewsTest {
  private final String className;
  private final String size;
  private final AppHost app = new AppHost();

  public ScrollViewsTest(String className, String size) {
    this.className = className;
    this.size = size;
  }

  @Parameters(name = "{0}")
  public static List<Object[]> scrollViews() {
    // The first value names the view manager, the second the style prop that sizes items along the
    // axis.
    return Arrays.asList(new Object[] {"RCTScrollView", "height"}, new Object[] {"AndroidHorizontalScrollView", "width"});
  }

  private boolean horizontal() {
    return size.equals("width");
  }

  private int position(View list) {
    return horizontal() ? list.getScrollX() : list.getScrollY();
  }

  private void scrollTo(View list, int position) {
    list.scrollTo(horizontal() ? position : 0, horizontal() ? 0 : position);
  }

  @Test
  public void keepsTheFirstVisibleItemInPlaceWithinTheContent() {
    ViewGroup list = app.list(className, size,
        JavaOnlyMap.of("maintainVisibleContentPosition", JavaOnlyMap.of("minIndexForVisible", 0)));
    View item = AppHost.item(list, 2);
    // At 200, item 2 is the first visible item; inserting before it pushes it to 300, and the
    // position follows by the same 100.
    scrollTo(list, 200);
    app.insert(list, size, 2);
    assertEquals(300, position(list));
    assertEquals(300, horizontal() ? item.getLeft() : item.getTop());

    // A fling's overscroll leaves the position outside the content until the next pre-draw pass.
    String scroll = horizontal() ? "mScrollX" : "mScrollY";
    // Setting the field directly skips scrollTo, so only the pre-draw pass pulls it back: to 800,
    // eleven 100-px items less the 300-px window, or to 0 from below.
    ReflectionHelpers.setField(View.class, list, scroll, 5000);
    app.idle();
    assertEquals(800, position(list));
    ReflectionHelpers.setField(View.class, list, scroll, -50);
    app.idle();
    assertEquals(0, position(list));

    // Unmounted with its content, the view leaves the window's pre-draw pass, and rejoins it when
    // attached again.
    ViewGroup root = (ViewGroup) list.getParent();
    root.removeView(list);
    ReflectionHelpers.setField(View.class, list, scroll, 5000);
    app.idle();
    // While detached, nothing pulls the position back.
    assertEquals(5000, position(list));
    root.addView(list);
    app.idle();
    assertEquals(800, position(list));
  }

  @Test
  public void scrollsOnceInitiallyToAnItemOrTheEnd() {
    ViewGroup atItem = app.list(className, size, JavaOnlyMap.of("initialScroll", JavaOnlyMap.of("index", 2, "offset", 50)));
    ViewGroup stuck = app.list(className, size, JavaOnlyMap.of("initialScroll", JavaOnlyMap.of("index", 5, "stickToBottom", true)));
    ViewGroup atEnd = app.list(className, size, JavaOnlyMap.of("initialScroll", JavaOnlyMap.of("end", true)));
    ViewGroup notAtEnd = app.list(className, size, JavaOnlyMap.of("initialScroll", JavaOnlyMap.of("end", false, "index", 3)));
    // Index 2 plus offset 50 gives 250; with end false the index 3 is used, giving 300.
    assertEquals(250, position(atItem));
    assertEquals(300, position(notAtEnd));
    // stickToBottom puts the item's far edge at the window's: item 5 ends at 600, less 300 gives
    // 300. The end option gives 1000 less 300, which is 700.
    assertEquals(300, position(stuck));
    assertEquals(700, position(atEnd));
    scrollTo(atItem, 0);
    app.insert(atItem, size, 0);
    // The position stays 0 after the insert, so the initial scroll is not applied again.
    assertEquals(0, position(atItem));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void managerExportsTheEventAndReadsThePropsByTheirRules() {
    Map<String, Object> constants = (Map<String, Object>)
        app.bridge.context.getNativeModule(UIManagerModule.class).getConstants().get(className);
    assertEquals(Map.of("registrationName", "onVisibleItemsRangeChange"),
        ((Map<String, Object>) constants.get("directEventTypes")).get("onVisibleItemsRangeChange"));

    ViewGroup list = app.list(className, size, new JavaOnlyMap());
    app.views.update(list.getId(), JavaOnlyMap.of("maintainVisibleContentPosition", JavaOnlyMap.of("minIndexForVisible", 2),
        "initialScroll", JavaOnlyMap.of("index", 3, "offset", 10)));
    assertEquals(List.of(true, 2), fields(list, "maintainVisibleContentPosition_enabled", "maintainVisibleContentPosition_minIndexForVisible"));
    app.views.update(list.getId(), JavaOnlyMap.of("initialScroll", JavaOnlyMap.of("end", true, "index", 5)));
    // With end set, index 5 is not read; index and offset keep 3 and 10 from the previous update.
    assertEquals(List.of(true, true, 3, 10), fields(list, "mInitialScroll_Enabled", "mInitialScroll_End", "mInitialScroll_Index", "mInitialScroll_Offset"));
    app.views.update(list.getId(), JavaOnlyMap.of("initialScroll", JavaOnlyMap.of("stickToBottom", true)));
    // A map without index or offset leaves them as they were.
    assertEquals(List.of(true, 3, 10), fields(list, "mInitialScroll_StickToBottom", "mInitialScroll_Index", "mInitialScroll_Offset"));
    app.views.update(list.getId(), JavaOnlyMap.of("maintainVisibleContentPosition", null, "initialScroll", null));
    assertEquals(List.of(false, false), fields(list, "maintainVisibleContentPosition_enabled", "mInitialScroll_Enabled"));
  }

  private static List<Object> fields(View view, String... names) {
    // Reads private fields by name, so renaming those fields in the views breaks this test.
    return Arrays.stream(names).map(name -> ReflectionHelpers.getField(view, name)).collect(java.util.stream.Collectors.toList());
  }
}
