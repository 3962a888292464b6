/*
 * Checks that RNNativeHelpers.getScrollViewContentOffset answers in dp. At xhdpi, two px per dp, a
 * vertical list scrolled 300 px reports y 150 and a horizontal one scrolled 400 px reports x 200,
 * while a plain item reports zero.
 */
package com.belvatix.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class NativeHelpersTest {

  @Test
  public void givesTheContentOffsetInDp() throws Exception {
    AppHost app = new AppHost();
    ViewGroup vertical = app.list("RCTScrollView", "height", new JavaOnlyMap());
    ViewGroup horizontal = app.list("AndroidHorizontalScrollView", "width", new JavaOnlyMap());
    vertical.scrollTo(0, 300);
    horizontal.scrollTo(400, 0);
    for (View view : new View[] {vertical, horizontal, AppHost.item(vertical, 0)}) {
      app.bridge.callNativeMethod("RNNativeHelpers", "getScrollViewContentOffset", view.getId());
    }
    // Results are read only after the main looper runs, so replies the module posts there are
    // included.
    app.idle();
    List<Object> results = new ArrayList<>();
    for (Object[] call : app.bridge.received) {
      if (call[0].equals("callback")) {
        results.add(((ReadableMap) call[1]).toHashMap());
      }
    }
    // List equality also fixes the count: one callback for each of the three calls, in call order.
    assertEquals(List.of(Map.of("x", 0.0, "y", 150.0), Map.of("x", 200.0, "y", 0.0), Map.of("x", 0.0, "y", 0.0)),
        results);
  }
}
