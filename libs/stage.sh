#!/bin/bash
# Copies the sources listed in $1 (paths under src/main/java, one a line) into $2, the folder
# that the build compiles: the files brought into the build so far.
set -e
list=$1 out=$2
rm -rf "$out"
mkdir -p "$out"
cd "$(dirname "$list")/src/main/java"
grep -v '^\s*\(#\|$\)' "$list" | while read -r file; do
    mkdir -p "$out/$(dirname "$file")"
    cp "$file" "$out/$file"
done
