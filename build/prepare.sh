#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR that the build copied to
# target/aars, puts its classes on the class path (target/classes) and hands its res/ to
# Debian's aapt (with its assets), which makes R for the app and for each library package, and the resource
# package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r $T/assets
mkdir -p $T/assets $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES_ARGS=() ; PKGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar/$name
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # The first commit holds com.microsoft.azure.android.R itself: no second one is made.
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    [ "$pkg" != "com.microsoft.azure.android" ] && PKGS+=("$pkg")
  fi
done
cp -r src/main/assets/. $T/assets/
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A $T/assets \
  -I $FRAMEWORK --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_
# com.brinono.Manifest is the first commit's own; aapt's would clash with it.
find $T/generated-sources/r -name Manifest.java -delete
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.brinono
PROPS
