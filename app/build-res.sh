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
# aapt refuses asset names that are not ASCII (the default preview 原图.png): they are kept out of its run
# (beside aapt's own ignore list) and stored in the apk after it.
ignore='!.svn:!.git:!.ds_store:!*.scc:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*~' odd=()
if [ -d "$1/assets" ]; then
  args+=(-A "$1/assets")
  mapfile -t odd < <(cd "$1" && find assets -type f | LC_ALL=C grep -P '[^\x00-\x7f]')
  for f in "${odd[@]}"; do ignore+=":$(basename "$f")"; done
fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$1/AndroidManifest.xml" -S "$1/res" "${args[@]}" --ignore-assets "$ignore" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -J "$3" -F "$4"
[ ${#odd[@]} -eq 0 ] || (cd "$1" && python3 -c 'import sys, zipfile
with zipfile.ZipFile(sys.argv[1], "a") as apk:
    for name in sys.argv[2:]: apk.write(name)' "$4" "${odd[@]}")
