#!/usr/bin/env bash
# Run by Maven in generate-sources. Unzips each AAR that the dependency plugin copied into its own
# folder, puts the classes of the app's AARs into target/classes and of the tests' into
# target/test-classes, then has aapt make R for the app and its AARs, and target/resources.ap_ that
# Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/target"
res=()
packages=()
for kind in aar:classes aar-test:test-classes; do
    from=${kind%%:*}
    into=${kind#*:}
    mkdir -p "$into"
    for aar in "$from"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$into"
        if [ "$from" = aar ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages "$extra" -J generated-sources/r -F resources.ap_
