#!/bin/sh
# Run by exec-maven-plugin in generate-sources. Needs only sh, the JDK's jar tool and aapt.
#  1. explodes every AAR that dependency:copy-dependencies put into target/aars (main) and
#     target/test-aars (test): classes.jar and libs/*.jar are unpacked into target/classes
#     (main) or target/test-classes (test);
#  2. runs aapt on the app manifest + res plus every AAR's res: R.java for the app package and
#     for each AAR package (--extra-packages), and the resource apk that Robolectric loads.
#     com.android.databinding.library gets no R from aapt: the source tree holds its R.java.
# usage: android-prepare.sh TARGET_DIR JAVA_HOME MANIFEST RES_DIR FRAMEWORK_RES_APK R_DIR RESOURCE_APK
set -eu
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$5" ] || { echo "$5 not found: apt-get install -y android-framework-res" >&2; exit 1; }
target=$1 jar=$2/bin/jar manifest=$3 res=$4 framework=$5 rdir=$6 apk=$7

explode() { # $1: folder of *.aar, $2: folder that receives their classes
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        if [ ! -f "$dir/.exploded" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            # only what a Java build needs; the native parts of big AARs stay packed
            (cd "$dir" && "$jar" xf "$aar" AndroidManifest.xml classes.jar R.txt res assets libs)
            touch "$dir/.exploded"
        fi
        for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$j" ] && (cd "$2" && "$jar" xf "$j")
        done
    done
    rm -rf "$2/META-INF"
}
explode "$target/aars" "$target/classes"
explode "$target/test-aars" "$target/test-classes"

set -- package -f -m --auto-add-overlay -M "$manifest" -S "$res"
pkgs=
for dir in "$target"/aars/*/; do
    [ -d "$dir" ] || continue
    [ -d "${dir}res" ] && set -- "$@" -S "${dir}res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)
    [ "$pkg" = com.android.databinding.library ] && continue
    [ -n "$pkg" ] && pkgs=${pkgs:+$pkgs:}$pkg
done
[ -n "$pkgs" ] && set -- "$@" --extra-packages "$pkgs"
[ -d "$(dirname "$manifest")/assets" ] && set -- "$@" -A "$(dirname "$manifest")/assets"
mkdir -p "$rdir" "$(dirname "$apk")"
exec aapt "$@" -I "$framework" -J "$rdir" -F "$apk"
