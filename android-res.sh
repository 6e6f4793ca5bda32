#!/usr/bin/env bash
# Build step (Maven runs it at generate-sources): unpacks the AARs that Maven copied, puts their
# classes on the class path, links every resource with Debian's aapt into the R classes and the
# resource APK, and tells Robolectric where the manifest and that APK are.
set -eu
shopt -s nullglob
res=(-S src/main/res) pkgs=()
unpack() { # $1 = AAR, $2 = where its classes go
  local d=${1%.aar}
  rm -rf "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$2"; done
  [ "$2" = target/classes ] || return 0  # test libraries give classes only, no app resources
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
}
for a in target/aar/*.aar; do unpack "$a" target/classes; done
for a in target/aar-test/*.aar; do unpack "$a" target/test-classes; done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/generated-sources/r -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
