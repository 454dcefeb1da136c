#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes go to target/classes), generates R with
# Debian's aapt from the app's res and the AARs' res, packs the resources for Robolectric, and
# writes the config through which Robolectric finds the app.
# Usage: aapt.sh <maven target dir>
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
target=$1
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes/com/android/tools"
args=()
for file in "$target"/aar-files/*.aar; do
  dir=$target/aar/$(basename "$file" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$file")
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
done
packages=()
for aar in "$target"/aar/*/; do
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  if [ -f "$aar/AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$gen" -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -A "$top/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=ir.lanratra.lanratra
PROPS
