#!/usr/bin/env bash
# Resource build, run by Maven at generate-sources: unzips each AAR that copy-dependencies put in
# target/aars, puts its classes.jar on the class path (target/classes), compiles src/main/res with every
# AAR's res into target/resources.ap_ with Debian's aapt v1 and writes the libraries' R classes to
# target/gen. The app's own R.java is the committed one. Robolectric finds the table and the manifest
# through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")"
T=$PWD/target
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d"
        # aapt v1 takes ids declared as <item type="id"/> only
        [ -d "$d/res/values" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$d"/res/values/*.xml
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$T/gen" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -f "$T/gen/ir/evtavo/launcher/R.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" \
    "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
