// Stand-in for the ConstantsPackage of the npm package expo-constants, served only as Gradle sources:
// BasePackageList creates it and calls nothing on it.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

public class ConstantsPackage implements Package {
}
