#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (after maven-dependency-plugin has
# written target/aar/main-aars.txt and target/aar/all-aars.txt).
#  1. unpacks every resolved AAR; its classes.jar (+ libs/*.jar) go into target/classes
#     (main/runtime AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor),
#     which puts them on the compile and test class path without further Maven machinery;
#  2. runs aapt (v1) over src/main/res + every AAR's res/ -> R.java for the app package and
#     every library package, and a resources APK for Robolectric's binary resource mode;
#  3. writes com/android/tools/test_config.properties for Robolectric.
# Usage: android-res.sh <basedir> <builddir> <framework-res.apk>
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=$3
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install -y android-framework-res)" >&2; exit 1; }

X=$OUT/aar/x
GEN=$OUT/generated-sources/r
APK=$OUT/android/resources.ap_
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$OUT/android" "$OUT/classes" "$OUT/test-classes/com/android/tools"

app_pkg=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)

read_list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t main_aars < <(read_list "$OUT/aar/main-aars.txt")
mapfile -t all_aars < <(read_list "$OUT/aar/all-aars.txt")

unpack_classes() { # <aar-dir> <dest>
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  # a module-info.class in target/classes would switch surefire to the module path
  rm -f "$2/module-info.class" "$2/META-INF/versions/"*/module-info.class
  return 0
}

res_args=(-S "$BASE/src/main/res")
# packages whose R is written by hand in src/main/java: no generated R for them
own_r=(com.blankj.utilcode com.dradario.network com.gyf.immersionbar com.torratix.imsdk com.torratix.lame)
pkgs=(com.torratix.base)
n=0
for aar in "${main_aars[@]}"; do
  n=$((n+1))
  d=$X/$(printf '%02d' $n)-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  unpack_classes "$d" "$OUT/classes"
  # classes only: the Support Library (under SmartRefreshLayout) and PictureSelector (only LocalMedia
  # and PictureThreadUtils are used; its screens need ConstraintLayout, which the app does not take)
  case "$aar" in */com/android/support/*|*/pictureselector/*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not know the AAPT2 shorthand <id name="x"/> (lifecycle, savedstate 2.3+/1.1+)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] && ! printf '%s\n' "${own_r[@]}" | grep -qxF "$p" && pkgs+=("$p")
  fi
done
for aar in "${all_aars[@]}"; do   # test-only AARs: classes only
  printf '%s\n' "${main_aars[@]}" | grep -qxF "$aar" && continue
  n=$((n+1))
  d=$X/$(printf '%02d' $n)-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  unpack_classes "$d" "$OUT/test-classes"
done

extra_args=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN" \
  "${extra_args[@]}" \
  -F "$APK"
{ set +x; } 2>/dev/null

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$app_pkg
EOF
echo "android-res.sh: $((${#res_args[@]}/2)) res dirs, ${#pkgs[@]} library R packages, $APK"
