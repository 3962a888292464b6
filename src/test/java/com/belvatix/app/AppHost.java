package com.belvatix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.BridgeStandIn;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewTreeStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

/** The app that Android starts from the manifest, with the stand-in host in stubs/ doing React Native's part. */
class AppHost {
  final BridgeStandIn bridge;
  final ViewTreeStandIn views;
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private int rootChildren;

  AppHost() {
    ShadowChoreographer.setPaused(true);
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    bridge = new BridgeStandIn(((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost());
    views = new ViewTreeStandIn(bridge.context, activity);
  }

  /**
   * Renders a scroll view 300 dp long (a horizontal one 100 dp high) with the given props, holding
   * ten 100-dp items stacked along size: "height" for a vertical one, "width" for a horizontal one.
   */
  ViewGroup list(String className, String size, JavaOnlyMap props) {
    String direction = size.equals("width") ? "row" : "column";
    props.merge(JavaOnlyMap.of(size, 300, "height", size.equals("width") ? 100 : 300, "flexDirection", direction));
    int scrollView = views.create(className, props);
    int content = views.create("RCTView", JavaOnlyMap.of("flexDirection", direction));
    for (int i = 0; i < 10; i++) {
      views.addChild(content, views.create("RCTView", JavaOnlyMap.of(size, 100)), i);
    }
    views.addChild(scrollView, content, 0);
    views.addChild(ViewTreeStandIn.ROOT_TAG, scrollView, rootChildren++);
    views.layout();
    idle();
    return (ViewGroup) view(scrollView);
  }

  /** Inserts a 100-dp item into a list's content at an index, as a new render does. */
  void insert(ViewGroup list, String size, int index) {
    views.addChild(list.getChildAt(0).getId(), views.create("RCTView", JavaOnlyMap.of(size, 100)), index);
    views.layout();
    idle();
  }

  View view(int tag) {
    return bridge.context.getNativeModule(UIManagerModule.class).resolveView(tag);
  }

  static View item(ViewGroup list, int index) {
    return ((ViewGroup) list.getChildAt(0)).getChildAt(index);
  }

  /**
   * Runs the main looper for six frames. Robolectric draws no view, so an invalidated window is not
   * redrawn: each frame runs the window's pre-draw pass as a device's would.
   */
  void idle() {
    for (int frame = 0; frame < 6; frame++) {
      activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
  }

  List<ReadableMap> ranges(View scrollView) {
    return bridge.events(scrollView.getId(), "onVisibleItemsRangeChange");
  }

  /** fromIndex, toIndex, fromReactTag and toReactTag of the last onVisibleItemsRangeChange event. */
  int[] lastRange(View scrollView) {
    List<ReadableMap> ranges = ranges(scrollView);
    ReadableMap range = ranges.get(ranges.size() - 1);
    return new int[] {range.getInt("fromIndex"), range.getInt("toIndex"), range.getInt("fromReactTag"), range.getInt("toReactTag")};
  }
}
