#!/bin/sh
# Run by exec-maven-plugin in generate-resources: builds libhermione_native.so from src/main/cpp.
# usage: native-build.sh OUT_DIR JAVA_HOME SRC_DIR
set -eu
out=$1 jh=$2 src=$3
mkdir -p "$out"
set -- "$src"/*.cpp
[ -e "$1" ] || exit 0
exec g++ -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/libhermione_native.so" "$@" -lsqlite3
