/*
 * Creates the custom horizontal scroll view with the FpsListener it was built with, registers
 * onVisibleItemsRangeChange as a direct event so JavaScript can receive it as a prop, and copies
 * the maintainVisibleContentPosition and initialScroll props onto the view's public fields.
 */
package com.belvatix.app.scrollview;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.scroll.FpsListener;

import java.util.Map;

import javax.annotation.Nullable;

public class ReactHorizontalScrollViewManager extends com.facebook.react.views.scroll.ReactHorizontalScrollViewManager {
    @Nullable
    private FpsListener mFpsListener = null;

    /**
     * The no-argument form builds views without an FpsListener.
     */
    public ReactHorizontalScrollViewManager() { super(null); }
    public ReactHorizontalScrollViewManager(@Nullable FpsListener fpsListener) {
        super(fpsListener);
        mFpsListener = fpsListener;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Adds to the map the base class returns, so the base scroll events stay registered.
        Map<String, Object> map = super.getExportedCustomDirectEventTypeConstants();
        map.put("onVisibleItemsRangeChange", MapBuilder.of("registrationName", "onVisibleItemsRangeChange"));
        return map;
    }

    @Override
    public ReactHorizontalScrollView createViewInstance(ThemedReactContext context) {
        return new ReactHorizontalScrollView(context, mFpsListener);
    }

    @ReactProp(name = "maintainVisibleContentPosition")
    public void setMaintainVisibleContentPosition(ReactHorizontalScrollView view, @Nullable ReadableMap maintainVisibleContentPosition) {
        // Null turns maintain mode off; a map turns it on and reads minIndexForVisible from it.
        if (maintainVisibleContentPosition == null) {
            view.maintainVisibleContentPosition_enabled = false;
        } else {
            view.maintainVisibleContentPosition_enabled = true;
            view.maintainVisibleContentPosition_minIndexForVisible = maintainVisibleContentPosition.getInt("minIndexForVisible");
        }
    }

    @ReactProp(name = "initialScroll")
    public void setInitialScroll(ReactHorizontalScrollView view, @Nullable ReadableMap initialScroll) {
        if (initialScroll == null) {
            view.mInitialScroll_Enabled = false;
        } else {
            view.mInitialScroll_Enabled = true;
            // When "end" is true, index, offset and stickToBottom are not read. Absent keys
            // keep earlier values, and null only clears the enabled flag. These props matter only
            // until the view's single initial scroll has run.
            if (initialScroll.hasKey("end")) {
                view.mInitialScroll_End = initialScroll.getBoolean("end");
            }
            // With end absent, a true end from an earlier update still wins in
            // performInitialScroll, even though index, offset and stickToBottom are read here.
            if (!initialScroll.hasKey("end") || !view.mInitialScroll_End) {
                if (initialScroll.hasKey("index")) {
                    view.mInitialScroll_Index = initialScroll.getInt("index");
                }
                if (initialScroll.hasKey("offset")) {
                    view.mInitialScroll_Offset = initialScroll.getInt("offset");
                }
                if (initialScroll.hasKey("stickToBottom")) {
                    view.mInitialScroll_StickToBottom = initialScroll.getBoolean("stickToBottom");
                }
            }
        }
    }
}
