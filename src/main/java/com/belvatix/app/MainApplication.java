/*
 * Gives React Native the app's packages through a host bound to this application: the core
 * package, an adapter over a unimodule registry built once from BasePackageList, and the app's own
 * package. Developer support is on only in debug builds.
 */
package com.belvatix.app;

import android.app.Application;

import com.belvatix.app.generated.BasePackageList;
import com.belvatix.lib.BelvatixAppPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Built once with the application; each package list the host returns wraps this same provider.
   */
  private final ReactModuleRegistryProvider mModuleRegistryProvider =
      new ReactModuleRegistryProvider(new BasePackageList().getPackageList());

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // StartTest expects exactly this order: it reads the adapter at index 1 and the app package
      // at index 2.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new ModuleRegistryAdapter(mModuleRegistryProvider),
          new BelvatixAppPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
