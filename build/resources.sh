#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes where javac and surefire see them,
# and runs Debian's aapt over the app's and the AARs' resources: R for every package (final ids), the resource
# package Robolectric loads, and the test_config.properties that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Robolectric brings the test-only AARs (androidx.test monitor, espresso idling resource)
    case "$name" in monitor-*|espresso-*) dest=$t/test-classes ;; *) dest=$t/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.velvevex.androidapp.maker
PROPS
