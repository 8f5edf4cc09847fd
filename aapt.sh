#!/usr/bin/env bash
# Unzips the AARs listed in <build>/aars.txt, copies their classes into <build>/classes and compiles
# app + AAR resources with aapt1 into R.java (app package + every AAR package) and <build>/resources.ap_.
# usage: aapt.sh <project basedir> <build dir>
set -euo pipefail
BASE=$1 OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$OUT/generated-sources/aapt
res=(-S "$BASE/src/main/res") pkgs=()
mapfile -t aars < <(tr : '\n' < "$OUT/aars.txt")
mkdir -p "$OUT/classes" "$OUT/aars"
for aar in "${aars[@]}"; do
  dir=$OUT/aars/$(basename "$aar" .aar)
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    if unzip -p "$jar" | grep -a 'android/support/' >/dev/null; then  # old Support Library names -> AndroidX
      java -cp "$OUT/jetify/*" "$BASE/tools/Jetify.java" "$jar" "$jar.x" && mv "$jar.x" "$jar"
    fi
    unzip -qo "$jar" -d "$OUT/classes"
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")  # later -S dirs are overlays (lower priority)
  # AAR code references <its package>.R (non-empty R.txt) -> let aapt generate that R class too
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${res[@]}" -A "$BASE/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$GEN" -F "$OUT/resources.ap_"
