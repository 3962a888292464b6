/*
 * Exposes the two scroll view managers to React Native and provides no native modules, so
 * createNativeModules returns an empty list.
 */
package com.belvatix.app.scrollview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScrollViewPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return new ArrayList<>();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Each call builds new managers; the vertical one gets no FPS listener.
    return Arrays.<ViewManager>asList(
      new ReactScrollViewManager(),
      new ReactHorizontalScrollViewManager());
  }

}
