#!/bin/bash
# Unpacks each AAR in $1/aar into $1/aar/<name>/ and adds its classes (and the jars it carries)
# to $1/classes.
set -e
target=$1
mkdir -p "$target/classes"
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
done
exit 0
