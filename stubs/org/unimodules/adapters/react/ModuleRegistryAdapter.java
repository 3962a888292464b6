// Stand-in for the unimodules adapter of the npm package @unimodules/react-native-adapter, served
// only as Gradle sources: a React package over a provider that registers no module or manager, as
// the stand-in unimodule packages export none.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class ModuleRegistryAdapter implements ReactPackage {
  private final ReactModuleRegistryProvider mModuleRegistryProvider;

  public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
    mModuleRegistryProvider = moduleRegistryProvider;
  }

  public ReactModuleRegistryProvider getModuleRegistryProvider() {
    return mModuleRegistryProvider;
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
