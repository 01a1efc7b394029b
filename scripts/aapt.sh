#!/usr/bin/env bash
# Unpacks every AAR that Maven copied, puts its classes into target/classes and links all resources with aapt:
# R for the app package, com.obvezo and each AAR's own package; target/resources.ap_ for Robolectric.
set -euo pipefail
aars=$1 target=$2 rdir=$3 framework=$4
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$rdir"
res_args=() packages=com.obvezo
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" --extra-packages "$packages" \
  -J "$rdir" -F "$target/resources.ap_"
