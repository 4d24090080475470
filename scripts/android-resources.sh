#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the support-library AARs (their classes into target/classes),
# links the app's resources with theirs through Debian's aapt (the R classes of the app and of every
# library package, and target/resources.ap_), builds the bundled database from its schema, and tells
# Robolectric where all of it is (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-unpacked" "$t/generated-sources/r" "$t/generated-assets"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/generated-assets" "$t/classes" \
    "$t/test-classes/com/android/tools"

res=(-S "$base/src/main/res")
packages=com.obmera.nethelpdesk
for aar in "$t"/aars/*.aar; do
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    out=$t/classes
    case $(basename "$aar") in androidx.test.*) out=$t/test-classes ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]  # 11: nothing to leave out
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages=$packages:$package
done

# the bundled database that DatabaseHelper copies from the assets
python3 "$base/scripts/make-db.py" "$base/src/main/db/nethelpdesk9.sql" "$t/generated-assets/nethelpdesk9.db"

aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    "${res[@]}" -A "$t/generated-assets" -I "$framework" --extra-packages "$packages" -F "$t/resources.ap_"
# the project keeps its own activities/Manifest.java: drop aapt's copies of it
find "$t/generated-sources/r" -name Manifest.java -delete


cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/generated-assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.obmera.nethelpdesk.activities
PROPS
