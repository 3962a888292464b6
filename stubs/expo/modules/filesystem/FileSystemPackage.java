// Stand-in for the FileSystemPackage of the npm package expo-file-system, served only as Gradle sources:
// BasePackageList creates it and calls nothing on it.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

public class FileSystemPackage implements Package {
}
