/*
 * Plugs the custom scroll view into React Native. Each view is created with the FPS listener given
 * to this manager, and the direct event onVisibleItemsRangeChange is exported so JS can subscribe
 * to what the view emits. The props are copied onto the view's public fields, which the view reads
 * later during layout, scrolling and focus changes.
 */
package com.belvatix.app.scrollview;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.scroll.FpsListener;

import java.util.Map;

import javax.annotation.Nullable;

public class ReactScrollViewManager extends com.facebook.react.views.scroll.ReactScrollViewManager {

    @Nullable
    private FpsListener mFpsListener = null;

    /**
     * With this constructor, views made by this manager get a null FPS listener.
     */
    public ReactScrollViewManager() {
        super(null);
    }

    public ReactScrollViewManager(@Nullable FpsListener fpsListener) {
        super(fpsListener);

        // Kept here because createViewInstance hands it to every view it builds.
        this.mFpsListener = fpsListener;
    }

    @Override
    @Nullable
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
      Map<String, Object> map = super.getExportedCustomDirectEventTypeConstants();
      // Added to the base manager's map so that the event name the view emits resolves to the JS
      // prop of the same name.
      map.put("onVisibleItemsRangeChange", MapBuilder.of("registrationName", "onVisibleItemsRangeChange"));
      return map;
    }

    @Override
    public ReactScrollView createViewInstance(ThemedReactContext context) {
      return new ReactScrollView(context, mFpsListener);
    }

    @ReactProp(name = "maintainVisibleContentPosition")
    public void setMaintainVisibleContentPosition(ReactScrollView view, @Nullable ReadableMap value) {
      // A null map turns the feature off; minIndexForVisible is the first child index scanned when
      // the view picks the child to keep in place.
      if (value == null) {
        view.maintainVisibleContentPosition_enabled = false;
      } else {
        view.maintainVisibleContentPosition_enabled = true;
        view.maintainVisibleContentPosition_minIndexForVisible = value.getInt("minIndexForVisible");
      }
    }

    @ReactProp(name = "initialScroll")
    public void setInitialScroll(ReactScrollView scrollView, @Nullable ReadableMap value) {
      // The view runs its initial scroll once, after the first content layout with a nonzero
      // height, so later changes to this prop do nothing.
      if (value == null) scrollView.mInitialScroll_Enabled = false;
      else {
        scrollView.mInitialScroll_Enabled = true;
        // A true "end" takes precedence: index, offset and stickToBottom are then not read. Keys
        // that are absent keep their previous values.
        if (value.hasKey("end")) scrollView.mInitialScroll_End = value.getBoolean("end");
        if (!value.hasKey("end") || !scrollView.mInitialScroll_End) {
          if (value.hasKey("index")) scrollView.mInitialScroll_Index = value.getInt("index");
          if (value.hasKey("offset")) scrollView.mInitialScroll_Offset = value.getInt("offset");
          if (value.hasKey("stickToBottom")) scrollView.mInitialScroll_StickToBottom = value.getBoolean("stickToBottom");
        }
      }
    }

    @ReactProp(name = "shouldScrollToFocusedView")
    public void setShouldScrollToFocusedView(ReactScrollView view, boolean shouldScrollToFocusedView) {
        // Sets the view's own flag, read when a child takes focus.
        view.mShouldScrollToFocusedView = shouldScrollToFocusedView;
    }
}
