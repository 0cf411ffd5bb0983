#!/bin/bash
# Unpacks each AAR in $1 into $2/<name>/ and the classes of all of them into $3.
set -e
shopt -s nullglob
rm -rf "$2"
mkdir -p "$2" "$3"
# the files carry their group id (group.artifact.aar); older unprefixed copies are left aside
for aar in "$1"/*.*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$2/$name" && mkdir -p "$2/$name"
  unzip -q -o "$aar" -d "$2/$name"
  for jar in "$2/$name"/classes.jar "$2/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$3" -x "META-INF/*" || [ $? = 11 ]; fi
  done
done
