/*
 * Checks what the application hands React Native: developer support matching BuildConfig.DEBUG,
 * the three packages in order, and the eight unimodule packages in the adapter's registry. It also
 * checks that BasePackageList builds new packages in a list that rejects additions on each call.
 * It then checks that the app package makes the RNNativeHelpers module and both scroll view
 * managers, and that ScrollViewPackage makes the same managers and no module.
 */
package com.belvatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belvatix.app.generated.BasePackageList;
import com.belvatix.app.scrollview.ReactHorizontalScrollViewManager;
import com.belvatix.app.scrollview.ReactScrollViewManager;
import com.belvatix.app.scrollview.ScrollViewPackage;
import com.belvatix.lib.BelvatixAppPackage;
import com.facebook.react.BridgeStandIn;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.haptics.HapticsPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.imagepicker.ImagePickerPackage;
import expo.modules.inapppurchases.InAppPurchasesPackage;
import expo.modules.permissions.PermissionsPackage;
import expo.modules.webbrowser.WebBrowserPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.core.interfaces.Package;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void applicationGivesTheAppsPackages() {
    ReactNativeHost host = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
    assertEquals(BuildConfig.DEBUG, host.getUseDeveloperSupport());
    // Constructing BridgeStandIn reads the host's packages and builds their modules, so this also
    // exercises module creation.
    List<ReactPackage> packages = new BridgeStandIn(host).packages;
    assertEquals(Arrays.asList(MainReactPackage.class, ModuleRegistryAdapter.class, BelvatixAppPackage.class),
        classes(packages));
    assertEquals(Arrays.asList(ConstantsPackage.class, FileSystemPackage.class, HapticsPackage.class,
            ImageLoaderPackage.class, ImagePickerPackage.class, InAppPurchasesPackage.class,
            PermissionsPackage.class, WebBrowserPackage.class),
        classes(((ModuleRegistryAdapter) packages.get(1)).getModuleRegistryProvider().getPackages()));

    List<Package> list = new BasePackageList().getPackageList();
    // Two calls return different first packages, so each call builds its own objects.
    assertNotSame(list.get(0), new BasePackageList().getPackageList().get(0));
    assertThrows(UnsupportedOperationException.class, () -> list.add(list.get(0)));
  }

  @Test
  public void packagesGiveTheModuleAndBothManagers() {
    BridgeStandIn bridge = new BridgeStandIn(((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost());
    // Index 2 is BelvatixAppPackage, by the order MainApplication gives.
    ReactPackage appPackage = bridge.packages.get(2);
    List<NativeModule> modules = appPackage.createNativeModules(bridge.context);
    // Exactly one native module, under the name the other tests pass to callNativeMethod.
    assertEquals(1, modules.size());
    assertEquals("RNNativeHelpers", modules.get(0).getName());
    List<Class<?>> managers = Arrays.asList(ReactScrollViewManager.class, ReactHorizontalScrollViewManager.class);
    // Compared by exact class and in order, so a subclass or a swapped pair fails.
    assertEquals(managers, classes(appPackage.createViewManagers(bridge.context)));

    ScrollViewPackage scrollViewPackage = new ScrollViewPackage();
    // ScrollViewPackage supplies the managers alone, with no native module.
    assertTrue(scrollViewPackage.createNativeModules(bridge.context).isEmpty());
    List<ViewManager> scrollViewManagers = scrollViewPackage.createViewManagers(bridge.context);
    assertEquals(managers, classes(scrollViewManagers));
  }

  private static List<Class<?>> classes(List<?> objects) {
    // Maps each object to its runtime class, so lists compare by exact class rather than by
    // instanceof.
    return objects.stream().map(Object::getClass).collect(Collectors.toList());
  }
}
