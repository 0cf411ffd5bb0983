#!/bin/bash
# Packs the app's res with every AAR's res through Debian's aapt, writing the R classes and the resources apk.
# $1 the app's src/main, $2 the unpacked AARs, $3 the generated-sources dir, $4 the resources apk.
set -e
shopt -s nullglob
mkdir -p "$3" "$(dirname "$4")"
args=() pkgs=(com.belribex.belribex com.belribex.filter2)
for aar in "$2"/*/; do
  if [ -d "$aar/res" ]; then
    args+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
[ -d "$1/assets" ] && args+=(-A "$1/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$1/AndroidManifest.xml" -S "$1/res" "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -J "$3" -F "$4"
