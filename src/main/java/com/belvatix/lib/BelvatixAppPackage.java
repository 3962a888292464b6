/*
 * Supplies one native module and two scroll view managers to React Native, which calls each
 * factory method with the application context while building its module and view registries.
 */
package com.belvatix.lib;

import com.belvatix.app.nativeHelpers.NativeHelpersModule;
import com.belvatix.app.scrollview.ReactHorizontalScrollViewManager;
import com.belvatix.app.scrollview.ReactScrollViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class BelvatixAppPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext context) {
		// Each call makes a new module bound to the given context.
		return Arrays.asList(new NativeHelpersModule(context));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext context) {
		// Neither view manager takes the context.
		return Arrays.asList(
			new ReactScrollViewManager(),
			new ReactHorizontalScrollViewManager());
	}

}
