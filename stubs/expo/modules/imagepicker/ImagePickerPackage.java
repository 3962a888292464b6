// Stand-in for the ImagePickerPackage of the npm package expo-image-picker, served only as Gradle sources:
// BasePackageList creates it and calls nothing on it.
package expo.modules.imagepicker;

import org.unimodules.core.interfaces.Package;

public class ImagePickerPackage implements Package {
}
