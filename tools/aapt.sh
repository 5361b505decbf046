#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (support library; androidx.test:monitor for the tests) and puts their
# classes on the class path (all in target/classes: surefire's scan of test-classes would load monitor's Kotlin
# classes), then runs Debian's aapt over the app's resources with every AAR's res/ as an overlay: it writes
# R.java for the app's packages and the AARs' packages, and the resource package that Robolectric reads.
# usage: aapt.sh <aar dir> <classes dir> <R source dir> <resource package> <framework-res.apk>
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4 framework=$5
cd "$(dirname "$0")/.."
mkdir -p "$classes" "$gen" "$(dirname "$apk")"
packages=com.evtetec.smarthome.appmain:com.evtetec.smarthome.appvoip:com.smarthome.common:android.framework
overlays=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]; fi
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    overlays+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" \
  "${assets[@]}" -I "$framework" --extra-packages "$packages" -F "$apk"
# com.evtetec.smarthome.appmain.Manifest is first-commit code (src/main/java); aapt's copy of it goes
rm -f "$gen/com/evtetec/smarthome/appmain/Manifest.java"
