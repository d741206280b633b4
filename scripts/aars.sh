#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into the class folders, res/ kept for aapt),
# then runs Debian's aapt to make R (the app's and each AAR's package) and the resource apk that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
unpack() { # aar folder, class folder
  local dir=$1 classes=$2
  mkdir -p "$classes"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    # a test-scope copy of a main AAR is already on the main class path
    [ "$dir" != "$target/aars" ] && [ -e "$target/aars/$(basename "$aar")" ] && continue
    local out="$target/aar-unpacked/$(basename "$aar" .aar)"
    if [ ! -e "$out/.done" ]; then
      rm -rf "$out"; mkdir -p "$out"
      unzip -q -o "$aar" -d "$out"
      touch "$out/.done"
    fi
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      # exit 11: nothing matched (a jar with only META-INF)
      [ -e "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || [ $? -eq 11 ]; }
    done
    true
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/aars-test" "$target/test-classes"

res_args=(); packages=com.teltator.cod.webview
for aar in "$target"/aars/*.aar; do
  out="$target/aar-unpacked/$(basename "$aar" .aar)"
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
  fi
done
rdir="$target/generated-sources/r"
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/resources.ap_" -A "$base/src/main/assets" --extra-packages "$packages"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.teltator.cod
PROPS
