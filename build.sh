#!/usr/bin/env bash
# Fetches React Native 0.63.4 (npm) and the AARs that its code needs here (Maven Central), merges
# their classes.jar files with com.facebook.react.R into build/android-libs.jar, then runs Maven
# with the given arguments (default: test).
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f build/android-libs.jar ]; then
  rm -rf build/fetch && mkdir -p build/fetch/aars build/fetch/classes
  (cd build/fetch && npm pack --silent react-native@0.63.4 >/dev/null && tar xzf react-native-0.63.4.tgz package/android)
  mv build/fetch/package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar build/fetch/aars/
  for artifact in androidx.appcompat:appcompat:1.0.2 androidx.fragment:fragment:1.0.0 androidx.core:core:1.0.1 \
      androidx.drawerlayout:drawerlayout:1.0.0 androidx.lifecycle:lifecycle-viewmodel:2.0.0 \
      com.facebook.fresco:fbcore:2.0.0 androidx.test:monitor:1.8.0; do
    (cd build/fetch && mvn -B -q dependency:copy -Dartifact="$artifact:aar" -DoutputDirectory=aars)
  done
  for aar in build/fetch/aars/*.aar; do
    unzip -qo "$aar" classes.jar -d build/fetch && (cd build/fetch/classes && unzip -qo ../classes.jar)
  done
  # com.facebook.react.R from the AAR's R.txt, as Android's build makes it for a library.
  unzip -qo build/fetch/aars/react-native-0.63.4.aar R.txt -d build/fetch
  awk 'BEGIN { print "package com.facebook.react;\npublic final class R {" }
       $2 != type { if (type) print "}"; type = $2; print "public static final class " type " {" }
       { value = $4; for (i = 5; i <= NF; i++) value = value " " $i; print "public static " $1 " " $3 " = " value ";" }
       END { print "}\n}" }' build/fetch/R.txt > build/fetch/R.java
  javac -nowarn -d build/fetch/classes build/fetch/R.java
  jar cf build/android-libs.jar -C build/fetch/classes .
fi
mvn -B "${@:-test}"
