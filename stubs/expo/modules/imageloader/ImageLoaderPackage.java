// Stand-in for the ImageLoaderPackage of the npm package expo-image-loader, served only as Gradle sources:
// BasePackageList creates it and calls nothing on it.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

public class ImageLoaderPackage implements Package {
}
