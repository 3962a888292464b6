// Stand-in for the unimodule package interface of the npm package @unimodules/core, served only as
// Gradle sources: the app lists packages of this type and calls nothing on them.
package org.unimodules.core.interfaces;

public interface Package {
}
