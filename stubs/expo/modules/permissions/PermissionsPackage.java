// Stand-in for the PermissionsPackage of the npm package expo-permissions, served only as Gradle sources:
// BasePackageList creates it and calls nothing on it.
package expo.modules.permissions;

import org.unimodules.core.interfaces.Package;

public class PermissionsPackage implements Package {
}
