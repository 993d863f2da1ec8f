#!/bin/sh
# Run by exec-maven-plugin in generate-resources: builds libhermione_native.so from src/main/cpp
# against the JDK's JNI headers, SQLite and DCMTK (Debian: libsqlite3-dev libdcmtk-dev). It links
# OpenCV's JNI library (Debian: libopencv406-jni), as the app's Mats are used once it is loaded.
# usage: native-build.sh OUT_DIR JAVA_HOME SRC_DIR
set -eu
out=$1 jh=$2 src=$3
mkdir -p "$out"
set -- "$src"/*.cpp
[ -e "$1" ] || exit 0
exec g++ -std=c++17 -shared -fPIC -O2 -Wall -I"$jh/include" -I"$jh/include/linux" \
  -o "$out/libhermione_native.so" "$@" -ldcmnet -ldcmdata -loflog -lofstd -lsqlite3 \
  -Wl,--no-as-needed -L/usr/lib/jni -l:libopencv_java460.so -Wl,-rpath,/usr/lib/jni
