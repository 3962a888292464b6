// Stand-in for the module registry provider of the npm package @unimodules/react-native-adapter,
// served only as Gradle sources: it keeps the unimodule packages that it is given.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

public class ReactModuleRegistryProvider {
  private final List<Package> mPackages;

  public ReactModuleRegistryProvider(List<Package> packages) {
    mPackages = packages;
  }

  public List<Package> getPackages() {
    return mPackages;
  }
}
