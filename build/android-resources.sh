#!/usr/bin/env bash
# Unpacks the support AARs onto the class paths and makes R and the resource package with aapt.
# Run by Maven at generate-sources, from the project's root.
set -euo pipefail
T=target
rm -rf "$T/aars/x" "$T/generated-sources/r"
mkdir -p "$T/aars/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=""
unpack() { # aar, class dir
  local d="$T/aars/x/$(echo "$1" | md5sum | cut -c1-12)"
  mkdir -p "$d"; unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  local p; p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs$p:"
}
while IFS= read -r a; do unpack "$a" "$T/classes"; done < <(find "$T/aars/main" -name '*.aar' | sort)
while IFS= read -r a; do unpack "$a" "$T/test-classes"; done < <(find "$T/aars/test" -name '*.aar' 2>/dev/null | sort)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs}com.galteria.galteria2" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galteria.galteria2
P
