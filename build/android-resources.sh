#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): what the Android Gradle plugin would do here.
# Copies src/main/java less the excluded files to <target>/src, unpacks each AAR's classes
# into <target>/classes, runs Debian's aapt over the app's and the AARs' resources for R and
# the resources .ap_, and writes Robolectric's test_config.properties.
# Usage: android-resources.sh <target dir> "<excluded paths below src/main/java>"
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "$1"); EXCLUDES=${2:-}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/src"; mkdir -p "$T/src" "$T/classes" "$T/aar-res" "$T/generated-sources/r"
cp -r src/main/java/. "$T/src/"
for f in $EXCLUDES; do rm -f "$T/src/$f"; done

res_args=(); packages=()
while IFS= read -r aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-res/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$T/classes" > /dev/null 2>&1
    done
    # aapt v1 wants ids in values as <item type="id">
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  case "$aar" in */com/android/support/*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$T/aars" -name '*.aar' | sort)

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  ${extra:+--extra-packages "$extra"}

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=air.ru.samis.Pribyvalka63
PROPS
