#!/bin/sh
# sh aar.sh TARGET_DIR: unpack the AARs copied to TARGET/aar (main) and TARGET/aar-test (test only), put
# their classes.jar + libs/*.jar into TARGET/classes resp. TARGET/test-classes, compile app + AAR res
# with Debian's aapt into R.java (app package + every AAR package) and TARGET/resources.ap_, and
# write Robolectric's com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")"
T=$(cd "$1" && pwd)
for pair in aar:classes aar-test:test-classes; do
  out=$T/${pair#*:}; mkdir -p "$out"
  for a in "$T/${pair%%:*}"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
  done
done
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T"/aar/*/AndroidManifest.xml | sort -u | paste -sd: -)
res=$(for d in "$T"/aar/*/res; do if [ -d "$d" ]; then printf ' -S %s' "$d"; fi; done)
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
# -S order = precedence: app res first, so the app overrides library values.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
