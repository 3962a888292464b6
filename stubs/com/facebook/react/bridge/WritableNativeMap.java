// Stand-in for React Native's WritableNativeMap, whose native half (NativeMap, loaded through
// SoLoader) is built for Android devices only: a pure-Java map that JavaScript's side can read.
// It comes ahead of React Native on the class path, so Arguments.createMap() makes it too.
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {
}
