/*
 * A horizontal list without maintainVisibleContentPosition reports its visible range as soon as
 * scrollTo runs. One with that prop reports the same range only after a pre-draw pass.
 */
package com.belvatix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReactHorizontalScrollViewTest {

  @Test
  public void reportsTheVisibleItemsAfterThePreDrawPassWhileMaintainingThePosition() {
    AppHost app = new AppHost();
    ViewGroup plain = app.list("AndroidHorizontalScrollView", "width", new JavaOnlyMap());
    ViewGroup maintaining = app.list("AndroidHorizontalScrollView", "width",
        JavaOnlyMap.of("maintainVisibleContentPosition", JavaOnlyMap.of("minIndexForVisible", 0)));
    int events = app.ranges(maintaining).size();
    // At 350 px the 300-px window spans 350 to 650, so items 3 through 6 are visible.
    plain.scrollTo(350, 0);
    maintaining.scrollTo(350, 0);
    assertArrayEquals(new int[] {3, 6, AppHost.item(plain, 3).getId(), AppHost.item(plain, 6).getId()},
        app.lastRange(plain));
    // The maintaining list has no new event yet: its count is still the one from before the
    // scroll.
    assertEquals(events, app.ranges(maintaining).size());
    app.idle();
    assertArrayEquals(new int[] {3, 6, AppHost.item(maintaining, 3).getId(), AppHost.item(maintaining, 6).getId()},
        app.lastRange(maintaining));
  }
}
