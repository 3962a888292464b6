// Stand-in for the InAppPurchasesPackage of the npm package expo-in-app-purchases, served only as Gradle sources:
// BasePackageList creates it and calls nothing on it.
package expo.modules.inapppurchases;

import org.unimodules.core.interfaces.Package;

public class InAppPurchasesPackage implements Package {
}
