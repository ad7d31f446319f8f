#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): Maven copies the AARs to target/aar; this puts
# their classes on the class paths, links their res/ and src/main/res with aapt into R.java and a
# resource apk, and tells Robolectric where these are (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(-S src/main/res)
packages=()
# target/aar/classes holds the app's AARs, target/aar/test-classes those that only the tests use.
for aar in "$target"/aar/*/*.aar; do
    dir=${aar%.aar}
    classes=$target/$(basename "$(dirname "$aar")")
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 does not know the shorthand <id name=".."/>.
        grep -rlZ '<id name=' "$dir/res" | xargs -0r sed -i 's/<id name=/<item type="id" name=/g' || true
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lordavik.rfs
PROPS
