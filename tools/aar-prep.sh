#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR
# (transitive too) into target/aar/main (compile/provided scope) and
# target/aar/test (test scope).  (dependency:unpack can't: "No such archiver: 'aar'")
#  1. puts each AAR's classes.jar (+ libs/*.jar) into target/classes or target/test-classes
#  2. one aapt run over app res + every main AAR's res -> R.java for app and every
#     library package, plus target/resources.ap_ for Robolectric
set -euo pipefail
BASE=${1:?basedir}
T=$BASE/target
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}
APP_MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$T/generated-sources/r
APK=$T/resources.ap_
STAMP=$T/aar-prep.stamp

X=$T/aar/exploded
# unzip every AAR of $1 (main|test) into $X/$1/<name>, print those dirs
explode() { for a in "$T/aar/$1"/*.aar; do [ -f "$a" ] || continue
  d=$X/$1/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"; echo "$d"; done; }

# Skip everything when nothing changed since the last run (keeps warm builds fast).
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ -f "$GEN/com/ralvelia/bunny/picmap/R.java" ] && \
   [ -d "$T/classes/android/support/v7/app" ] && [ -d "$T/test-classes/androidx/test" ] && \
   [ -z "$(find "$APP_MANIFEST" "$BASE/src/main/res" "$T/aar" "$0" -newer "$STAMP" -print -quit)" ]; then
  exit 0
fi

unjar() { unzip -qo "$1" -d "$2"; rm -rf "$2/META-INF"; } # drop libraries' MANIFEST.MF, *.version
extract() { # $1 = aar root, $2 = class output dir
  mkdir -p "$2"
  unjar "$1/classes.jar" "$2"
  for j in "$1"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$2"; done
  true
}

RES_ARGS=(-S "$BASE/src/main/res")
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
APP_PKG=$(grep -o 'package="[^"]*"' "$APP_MANIFEST" | head -1 | cut -d'"' -f2)
PKGS=()
rm -rf "$X"
for d in $(explode main); do
  extract "$d" "$T/classes"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSET_ARGS+=(-A "$d/assets")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
done
for d in $(explode test); do extract "$d" "$T/test-classes"; done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$APP_MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$APK"
touch "$STAMP"
