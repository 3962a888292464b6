// Stand-in for the WebBrowserPackage of the npm package expo-web-browser, served only as Gradle sources:
// BasePackageList creates it and calls nothing on it.
package expo.modules.webbrowser;

import org.unimodules.core.interfaces.Package;

public class WebBrowserPackage implements Package {
}
