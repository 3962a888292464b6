/*
 * Supplies the unimodule packages the app registers: each call builds a new list holding one fresh
 * instance of each of the eight packages, in a fixed order.
 */
package com.belvatix.app.generated;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.haptics.HapticsPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.imagepicker.ImagePickerPackage;
import expo.modules.inapppurchases.InAppPurchasesPackage;
import expo.modules.permissions.PermissionsPackage;
import expo.modules.webbrowser.WebBrowserPackage;

import org.unimodules.core.interfaces.Package;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {
  public List<Package> getPackageList() {
    // Arrays.asList gives a fixed-size list backed by the array, so callers can replace entries
    // but cannot add or remove any; every call creates new package objects.
    return Arrays.<Package>asList(
        new ConstantsPackage(),
        new FileSystemPackage(),
        new HapticsPackage(),
        new ImageLoaderPackage(),
        new ImagePickerPackage(),
        new InAppPurchasesPackage(),
        new PermissionsPackage(),
        new WebBrowserPackage()
    );
  }
}
