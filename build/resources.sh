#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs (classes onto the class paths, res/ to aapt),
# makes the "android" attribute package that framework-res (API 29) lacks, then R and the resource
# package with Debian's aapt, and the config Robolectric reads to find the app without Gradle.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/android-stub" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/android-stub/res/values"

res_args=() packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$t/classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know the short <id name="x"/> form of newer AARs.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$t"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    unzip -q -o -p "$aar" classes.jar > "$t/aar/test.jar"
    unzip -q -o "$t/aar/test.jar" -d "$t/test-classes"
done

# Attributes that android-all 15 has and framework-res lacks, with their real ids.
all=$(ls "$t"/android-all/*.jar | head -n 1)
aapt dump resources "$framework" | sed -nE 's/.*android:(attr|\^attr-private)\/([A-Za-z0-9_]+):.*/\2/p' | sort -u > "$t/android-stub/known"
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    javap -constants -cp "$all" 'android.R$attr' | sed -nE 's/.*public static final int ([A-Za-z0-9_]+) = ([0-9]+);.*/\1 \2/p' |
        while read -r attr id; do
            grep -qx "$attr" "$t/android-stub/known" && continue
            printf '<attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/><public type="attr" name="%s" id="0x%08x"/>\n' "$attr" "$attr" "$id"
        done
    echo '</resources>'
} > "$t/android-stub/res/values/public.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$t/android-stub/AndroidManifest.xml"
aapt package -f -x -M "$t/android-stub/AndroidManifest.xml" -S "$t/android-stub/res" -I "$framework" -F "$t/android-stub/stub.apk"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$t/android-stub/stub.apk" -I "$framework" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" 2> >(grep -v "ResourceType W" >&2)

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.norvonix.sdcardstorage.filemanage.rs
PROPS
