#!/usr/bin/env bash
# Debian's aapt over the app's and every unpacked AAR's resources, against Debian's framework-res.apk:
# writes R.java, the resource APK and Robolectric's test_config.properties.
# Usage: aapt.sh <project basedir> <project build directory>
set -euo pipefail

BASE=$1
BUILD=$2
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
AARS=$BUILD/aars/main
GEN=$BUILD/generated-sources/aapt
OUT=$BUILD/aapt
CFG_DIR=$BUILD/generated-test-resources/aapt/com/android/tools
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

APP_PKG=$(manifest_package "$MANIFEST")
[ -n "$APP_PKG" ] || { echo "no package= in $MANIFEST" >&2; exit 1; }

# aapt 1 rejects newer AARs' <id name="x"/>: rewrite them as <item type="id" name="x"/>.
if [ -d "$AARS" ]; then
  find "$AARS" -path '*/res/values*' -name '*.xml' -print0 |
    xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
fi

res_args=(-S "$APP_RES")
extra=()
if [ -d "$AARS" ]; then
  while IFS= read -r aar; do
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      res_args+=(-S "$aar/res")
    fi
    if [ -s "$aar/R.txt" ] && [ -f "$aar/AndroidManifest.xml" ]; then
      pkg=$(manifest_package "$aar/AndroidManifest.xml")
      if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then extra+=("$pkg"); fi
    fi
  done < <(find "$AARS" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort)
fi

asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

extra_args=()
if [ ${#extra[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${extra[@]}" | LC_ALL=C sort -u | paste -sd: -)")
fi

rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT" "$CFG_DIR"

"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN" \
  "${extra_args[@]}" \
  -F "$OUT/resources.ap_"

cat > "$CFG_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS

echo "aapt: R.java for $APP_PKG and ${#extra[@]} library packages; $(( ${#res_args[@]} / 2 )) res dirs; resource APK $OUT/resources.ap_"
