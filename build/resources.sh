#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs and the pull-to-refresh apklib that
# copy-dependencies put in target/libs, then has Debian's aapt make R for the app and every library
# and the resource package (.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/pulltorefresh" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=() pkgs=()
for f in "$t"/libs/*.aar; do
  n=$(basename "$f" .aar) d="$t/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  case "$n" in monitor-*|espresso-*) out="$t/test-classes" ;; *) out="$t/classes" ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -e "$j" ] && unzip -qo "$j" -d "$out"
  done
  if [ -d "$d/res" ] && [ "$out" = "$t/classes" ]; then
    # aapt v1 does not know the shorthand <id name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

unzip -qo "$t"/libs/library-*.apklib -d "$t/pulltorefresh"
pkgs+=(com.handmark.pulltorefresh.library)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S "$t/pulltorefresh/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/nibazhuang.ap_"

echo "android_resource_apk=$PWD/$t/nibazhuang.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
# the manifest itself too: Robolectric registers the manifest's broadcast receivers only from it
echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" >> "$t/test-classes/com/android/tools/test_config.properties"
