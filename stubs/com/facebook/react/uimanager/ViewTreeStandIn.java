// Stand-in for the part that JavaScript and Yoga (native code built for Android devices only) play
// in building views. Views are created by tag through React Native's own NativeViewHierarchyManager
// with the props that JavaScript would pass, and children are added through it. layout() gives each
// view the frame that Yoga would compute from the style props width, height and flexDirection (dp),
// in the window's size, children before their parent as React Native applies them: children stack
// along their parent's flexDirection (column unless "row"); a view without a size along it gets its
// children's sizes added up, and one without a size across it stretches. The views hang in a ReactRootView, the
// content view of the given Activity, so that they are in a window.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewTreeStandIn {
  public static final int ROOT_TAG = 1;
  private final NativeViewHierarchyManager mViews;
  private final ThemedReactContext mContext;
  private final Map<Integer, ReadableMap> mProps = new HashMap<>();
  private final Map<Integer, List<Integer>> mChildren = new HashMap<>();
  private int mLastTag = ROOT_TAG;

  public ViewTreeStandIn(ReactApplicationContext reactContext, Activity activity) {
    mViews = reactContext.getNativeModule(UIManagerModule.class).getUIImplementation()
        .getUIViewOperationQueue().getNativeViewHierarchyManager();
    mContext = new ThemedReactContext(reactContext, activity);
    ReactRootView rootView = new ReactRootView(activity);
    activity.setContentView(rootView);
    mViews.addRootView(ROOT_TAG, rootView);
    mChildren.put(ROOT_TAG, new ArrayList<>());
  }

  /** Creates a view of a view manager's name with its props, and returns its tag. */
  public int create(String className, ReadableMap props) {
    mLastTag += 2;
    mViews.createView(mContext, mLastTag, className, new ReactStylesDiffMap(props));
    mProps.put(mLastTag, props);
    mChildren.put(mLastTag, new ArrayList<>());
    return mLastTag;
  }

  public void addChild(int parentTag, int childTag, int index) {
    mViews.manageChildren(parentTag, null, new ViewAtIndex[] {new ViewAtIndex(childTag, index)}, null);
    mChildren.get(parentTag).add(index, childTag);
  }

  /** New props for a view, as JavaScript sends them when it renders again. */
  public void update(int tag, ReadableMap props) {
    mViews.updateProperties(tag, new ReactStylesDiffMap(props));
  }

  public void layout() {
    DisplayMetrics window = DisplayMetricsHolder.getWindowDisplayMetrics();
    layoutChildren(ROOT_TAG, false, window.widthPixels, window.heightPixels);
  }

  private void layoutChildren(int tag, boolean row, int width, int height) {
    int offset = 0;
    for (int child : mChildren.get(tag)) {
      ReadableMap props = mProps.get(child);
      int childWidth = row || props.hasKey("width") ? extent(child, "width") : width;
      int childHeight = !row || props.hasKey("height") ? extent(child, "height") : height;
      boolean childRow = props.hasKey("flexDirection") && props.getString("flexDirection").equals("row");
      layoutChildren(child, childRow, childWidth, childHeight);
      mViews.updateLayout(tag, child, row ? offset : 0, row ? 0 : offset, childWidth, childHeight);
      offset += row ? childWidth : childHeight;
    }
  }

  private int extent(int tag, String size) {
    if (mProps.get(tag).hasKey(size)) {
      return Math.round(PixelUtil.toPixelFromDIP(mProps.get(tag).getDouble(size)));
    }
    int sum = 0;
    for (int child : mChildren.get(tag)) {
      sum += extent(child, size);
    }
    return sum;
  }
}
