/*
 * Exposes to JavaScript, under the module name RNNativeHelpers, one method that reads the current
 * scroll offset of a native scroll view found by its React tag. The lookup and the read run on the
 * UI queue thread, and the result goes back through the callback as a map with x and y in
 * density-independent units.
 */
package com.belvatix.app.nativeHelpers;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.UIManagerModule;

public class NativeHelpersModule extends ReactContextBaseJavaModule {
    public NativeHelpersModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "RNNativeHelpers";
    }

    @ReactMethod
    public void getScrollViewContentOffset(final int reactTag, final Callback callback) {
        final ReactContext context = this.getReactApplicationContext();
        final UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);

        // resolveView and the scroll reads run on the UI queue thread, so the callback is invoked
        // later from that thread and not from the calling one.
        context.runOnUiQueueThread(() -> {
            int scrollX = 0;
            int scrollY = 0;
            final View scrollView = uiManagerModule.resolveView(reactTag);
            // A null result or any view that is neither a ScrollView nor a HorizontalScrollView
            // leaves both values at 0, so the callback still receives x 0 and y 0.
            if (scrollView instanceof ScrollView || scrollView instanceof HorizontalScrollView) {
                scrollX = scrollView.getScrollX();
                scrollY = scrollView.getScrollY();
            }
            WritableMap res = new WritableNativeMap();
            // Scroll values are physical pixels; toDIPFromPixel divides by the display density, so
            // 300 px at density 3.0 reports 100.0.
            res.putDouble("x", PixelUtil.toDIPFromPixel(scrollX));
            res.putDouble("y", PixelUtil.toDIPFromPixel(scrollY));
            callback.invoke(res);
        });
    }
}
