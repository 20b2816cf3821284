#!/usr/bin/env bash
# Called by Maven (generate-sources) from the project root, after maven-dependency-plugin
# has copied every AAR dependency into target/aars/.
#  1. merges each AAR's classes.jar (and libs/*.jar) into target/classes, so the classes
#     are on the compile and test class paths;
#  2. runs aapt over src/main/res plus each AAR's res/, writing R.java for the app package
#     and for every AAR's manifest package, and the resource apk Robolectric loads;
#  3. writes com/android/tools/test_config.properties on the test class path.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk   # apt-get install aapt android-framework-res
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res); pkgs=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" \
  > "$T/test-classes/com/android/tools/test_config.properties"
