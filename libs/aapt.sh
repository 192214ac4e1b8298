#!/bin/bash
# Makes R (for the app and for each library that reads its own R) and the resource package that
# Robolectric loads, from the app's res over the libraries' res, with Debian's aapt.
#   aapt.sh <manifest> <app res> <unpacked AARs> <generated sources> <resources.ap_>
set -e
manifest=$1 res=$2 aars=$3 gen=$4 out=$5
args=() packages=()
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$gen"
mkdir -p "$gen" "$(dirname "$out")"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -S "$res" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out" --extra-packages "$extra"
