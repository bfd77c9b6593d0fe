#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and compiles the
# resources of the app and of each AAR with aapt into R classes and resources.ap_.
# Usage: aapt.sh <project dir> <build dir>
set -e
base="$1"; out="$2"
aars="$out/aars"; un="$out/aars-unpacked"; assets="$out/merged-assets"; gen="$out/generated-sources/r"
rm -rf "$un" "$assets" "$gen"; mkdir -p "$un" "$assets" "$gen" "$out/classes"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
# firebase-ui-storage's POM imports a BOM that Maven Central lacks: its AAR is fetched on its own.
ui="$HOME/.m2/repository/com/firebaseui/firebase-ui-storage/7.1.1/firebase-ui-storage-7.1.1.aar"
[ -f "$ui" ] || (cd "$out" && mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:2.8:get -Dartifact=com.firebaseui:firebase-ui-storage:7.1.1:aar -Dtransitive=false)
cp "$ui" "$aars/firebase-ui-storage.aar"
res=(); pkgs=()
for aar in "$aars"/*.aar; do
  d="$un/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes"
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$assets" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_" \
  --extra-packages "$extra"
