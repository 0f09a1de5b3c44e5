#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): copies the compiled sources without the older copy of the
# screens, puts the AARs' classes on the class path and makes R and target/resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
ext=com/alrolor/launchclobotmini/service/task/ext
rm -rf $t/aar $t/main-src
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools
cp -r src/main/java $t/main-src
for f in SelectFileTask SelectSiteTask SelectApkTask SelectResourceTask UpdateLauncherTask; do
    rm $t/main-src/$ext/$f.kt $t/main-src/$ext/${f}Screen.kt
done

res=() pkgs=()
for a in $t/aars/all/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    if [ -f "$t/aars/main/$(basename "$a")" ]; then out=$t/classes; else out=$t/test-classes; fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x META-INF/MANIFEST.MF
    if [ "$out" = $t/classes ] && [ -d "$d/res" ]; then
        # aapt knows the API 29 framework: drop android:lStar, and write ids as items
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e '/android:lStar/d' \
            -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/main-src -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.alrolor.launchclobotmini
END
