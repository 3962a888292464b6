// Stand-in for the HapticsPackage of the npm package expo-haptics, served only as Gradle sources:
// BasePackageList creates it and calls nothing on it.
package expo.modules.haptics;

import org.unimodules.core.interfaces.Package;

public class HapticsPackage implements Package {
}
