#!/usr/bin/env bash
# Unpacks the AARs and links every resource with aapt2 into R and target/app.ap_ (see BUILD.md).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/flat $T/aar-x $T/generated-sources/r
mkdir -p $T/flat $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
libs=() pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
    libs+=(-R $T/flat/$name.zip)
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
mkdir -p src/main/res src/main/assets
aapt2 compile --dir src/main/res -o $T/flat/app.zip
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link --auto-add-overlay -I $FW --manifest src/main/AndroidManifest.xml \
  "${libs[@]}" -R $T/flat/app.zip -A src/main/assets \
  --extra-packages "$extra" --java $T/generated-sources/r -o $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/app.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.melsatra.jcp
P
