#!/usr/bin/env bash
# Unpacks the project's AAR dependencies and runs Debian's aapt (v1) on the app's and the AARs'
# resources. Called by exec-maven-plugin in generate-sources; see pom.xml.
#
#   android-res.sh BASEDIR BUILD_DIR EXTRA_APP_PACKAGES
#
# BUILD_DIR/android/aars-main.txt and aars-test.txt are class-path files written just before by
# maven-dependency-plugin:build-classpath (includeTypes=aar), in Maven's resolution order.
# EXTRA_APP_PACKAGES: colon-separated further packages that get a copy of the app's R ("-" = none).
#
# Results:
#   AAR classes.jar (and libs/*.jar) contents -> BUILD_DIR/classes (test-only AARs -> test-classes)
#   R.java for the app package, the extra packages and every AAR package that has an R
#                                             -> BUILD_DIR/generated-sources/aapt
#   resources + binary manifest (+ assets)    -> BUILD_DIR/android/resources.ap_
set -euo pipefail

BASEDIR=$1
BUILD=$2
EXTRA_APP=${3:--}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

OUT="$BUILD/android"
GEN="$BUILD/generated-sources/aapt"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-res.sh: unzip not found (apt-get install unzip)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$OUT/aar" "$OUT/assets" "$GEN"
mkdir -p "$OUT/aar" "$OUT/assets" "$GEN" "$BUILD/classes" "$BUILD/test-classes"

# read a class-path file (one line, ':'-separated) and print the .aar paths, one per line
aars_of() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -E '\.aar$' || true; }

mapfile -t MAIN_AARS < <(aars_of "$OUT/aars-main.txt")
mapfile -t TEST_AARS < <(aars_of "$OUT/aars-test.txt")

# unpack one AAR; extract its classes into $2
unpack() {
  local aar=$1 classes_dir=$2
  local name dir j
  name=$(basename "$aar" .aar)
  dir="$OUT/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$classes_dir" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || [ $? -eq 11 ]
  done
  echo "$dir"
}

RES_ARGS=()
[ -d "$BASEDIR/src/main/res" ] && RES_ARGS+=(-S "$BASEDIR/src/main/res")
EXTRA_PKGS=()
[ "$EXTRA_APP" != "-" ] && [ -n "$EXTRA_APP" ] && EXTRA_PKGS+=("$EXTRA_APP")

for aar in "${MAIN_AARS[@]}"; do
  dir=$(unpack "$aar" "$BUILD/classes")
  # resources of the AAR: later -S dirs are overlays of lower priority (--auto-add-overlay)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt2-only shorthand in newer AARs: <id name="x"/> -> aapt v1's <item type="id" name="x"/>
    find "$dir/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    RES_ARGS+=(-S "$dir/res")
  fi
  # an AAR whose R.txt is non-empty has code that reads <its package>.R: give it an R
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && EXTRA_PKGS+=("$pkg")
  fi
  [ -d "$dir/assets" ] && cp -R "$dir/assets/." "$OUT/assets/"
done

# test-only AARs (e.g. androidx.test:monitor from Robolectric): classes only
for aar in "${TEST_AARS[@]}"; do
  skip=
  for m in "${MAIN_AARS[@]}"; do [ "$m" = "$aar" ] && skip=1 && break; done
  [ -n "$skip" ] || unpack "$aar" "$BUILD/test-classes" >/dev/null
done

# the app's own assets win over the AARs'
[ -d "$BASEDIR/src/main/assets" ] && cp -R "$BASEDIR/src/main/assets/." "$OUT/assets/"
ASSET_ARGS=()
[ -n "$(ls -A "$OUT/assets")" ] && ASSET_ARGS=(-A "$OUT/assets")

EXTRA_ARGS=()
if [ ${#EXTRA_PKGS[@]} -gt 0 ]; then
  # de-duplicated (two AARs may share a package, e.g. androidx.vectordrawable), order kept
  EXTRA_ARGS=(--extra-packages "$(printf '%s\n' "${EXTRA_PKGS[@]}" | tr ':' '\n' | awk 'NF && !seen[$0]++' | paste -sd:)")
fi

[ -n "${ANDROID_RES_VERBOSE:-}" ] && set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -J "$GEN" \
  "${EXTRA_ARGS[@]}" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# the app's own Manifest.java (its permission names) is in the sources: drop aapt's copy
find "$GEN" -name Manifest.java | while read -r f; do
  if [ -f "$BASEDIR/src/main/java/${f#"$GEN"/}" ]; then rm "$f"; fi
done
