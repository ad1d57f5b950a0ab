#!/usr/bin/env bash
# android-prep.sh BASEDIR TARGETDIR [EXTRA_R_PACKAGE ...]
# (copied from ../shared/android-build; extra packages get an R of the app's resources too)
# Called by exec-maven-plugin in generate-sources (after dependency:build-classpath wrote
# target/aars/{main,test}.path in initialize).
#  1. unzips every resolved AAR into target/aars/x/<name>/
#  2. explodes classes.jar + libs/*.jar of compile-scope AARs into target/classes and of
#     test-only AARs (androidx.test:monitor, ...) into target/test-classes (both are always
#     on Maven's class paths, so kotlinc, javac and surefire see them)
#  3. if src/main/AndroidManifest.xml exists: Debian aapt (v1, Android 10) links src/main/res
#     plus every AAR's res/ against framework-res.apk (API 29) into
#     target/aapt/resources.ap_ and R.java (app package + --extra-packages for every AAR
#     package that has resources) under target/generated-sources/aapt, and writes
#     target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=$(cd "$1" && pwd); TARGET=$2; shift 2
AARS=$TARGET/aars
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$AARS/x" "$AARS/stamps"

extract() { # extract ZIP DESTDIR : whole archive
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN < <(read_list "$AARS/main.path")
mapfile -t ALL < <(read_list "$AARS/test.path")
declare -A IS_MAIN=()
for a in "${MAIN[@]}"; do IS_MAIN[$a]=1; done

aar_dir() { local f; f=$(basename "$1" .aar); echo "$AARS/x/$f"; }

for aar in "${ALL[@]}"; do
  d=$(aar_dir "$aar")
  if [ ! -f "$d/.unzipped" ]; then
    rm -rf "$d"; extract "$aar" "$d"
    # aapt v1 cannot read two aapt2-only idioms that AAR values.xml files use:
    #  <id name="x"/>                       -> <item type="id" name="x"/>
    #  <attr format=".." name="android:x"/> -> <attr name="android:x"/>  (format on a framework attr ref)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -type f -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      #  forward @id/x references in layouts (aapt2 collects ids first, aapt v1 does not) -> @+id/x
      find "$d/res" -path '*/layout*/*.xml' -type f -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.unzipped"
  fi
  if [ -n "${IS_MAIN[$aar]:-}" ]; then dest=$TARGET/classes; else dest=$TARGET/test-classes; fi
  stamp=$AARS/stamps/$(basename "$d").$(basename "$dest")
  [ -f "$stamp" ] && continue
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    extract "$j" "$dest"
  done
  touch "$stamp"
done
rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

MANIFEST=$BASE/src/main/AndroidManifest.xml
if [ ! -f "$MANIFEST" ]; then
  echo "android-prep: ${#ALL[@]} AARs exploded; no $MANIFEST, skipping aapt"
  exit 0
fi
command -v "$AAPT" >/dev/null || { echo "android-prep: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PKG=$(pkg_of "$MANIFEST")
RES_ARGS=()
[ -d "$BASE/src/main/res" ] && RES_ARGS+=(-S "$BASE/src/main/res")
EXTRA=("$@")
for aar in "${MAIN[@]}"; do        # Maven's resolution order = overlay priority (first wins)
  d=$(aar_dir "$aar")
  has_res=
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then RES_ARGS+=(-S "$d/res"); has_res=1; fi
  if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then
    p=$(pkg_of "$d/AndroidManifest.xml")
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && EXTRA+=("$p")
  fi
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS+=(-A "$BASE/src/main/assets")
GEN=$TARGET/generated-sources/aapt
rm -rf "$GEN"; mkdir -p "$GEN" "$TARGET/aapt"
EXTRA_PKGS=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN" -F "$TARGET/aapt/resources.ap_" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" ${EXTRA_PKGS:+--extra-packages "$EXTRA_PKGS"}
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$TARGET/aapt/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: ${#ALL[@]} AARs; aapt linked $(( ${#RES_ARGS[@]} / 2 )) res dirs; R for $APP_PKG + ${#EXTRA[@]} library packages"
