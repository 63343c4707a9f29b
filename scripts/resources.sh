#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <out>/aar (their classes into <out>/classes), runs aapt over the
# app's and the AARs' resources to make R and <out>/resources.ap_, and writes the test_config.properties
# through which Robolectric finds them.  Usage: resources.sh <basedir> <build dir>
set -euo pipefail
base=$1; out=$2
mkdir -p "$out/classes/com/android/tools" "$out/aar-x" "$out/generated-sources/r"
res_args=(); pkgs=()
for aar in "$out"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="$out/aar-x/$(basename "$aar" .aar)"
  if [ ! -f "$dir/.done" ]; then
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$out/classes" -x 'META-INF/*'
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# the app's other R packages, named by its code
pkgs+=(com.alvabex.android.privacy com.alvabex.android.tv.business.update com.bytedance.urgent
       com.istv.installclient com.alvabex.android.common.businesslib.common.app)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
{
  echo "android_resource_apk=$out/resources.ap_"
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  [ -d "$base/src/main/assets" ] && echo "android_merged_assets=$base/src/main/assets"
  true
} > "$out/classes/com/android/tools/test_config.properties"
