#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, phase initialize), after maven-dependency-plugin has
# copied the AARs into target/aars: unpacks each AAR, makes R for the app and for every library
# with Debian's aapt, merges the libraries' classes into target/aars/libs.jar, and writes the
# config that tells Robolectric where the app's resources and manifest are.
set -euo pipefail
cd "$(dirname "$0")"
root=$(pwd)
aars=target/aars
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$aars/classes" target/generated-sources/r
mkdir -p "$aars/classes" target/generated-sources/r target/assets target/test-classes/com/android/tools

libres=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$aars/${name%-*}"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ "$package" = androidx.test ]; then
        continue  # androidx.test:monitor: for Robolectric, on the test class path only
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$aars/classes"
    [ -d "$dir/res" ] && libres+=(-S "$dir/res")
    # androidx.cardview.R is the app's own source file (src/main/java/androidx/cardview/R.java)
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then
        packages+=("$package")
    fi
done

# aapt 1 refuses constraintlayout's redefinition of android: attributes with a format
values="$aars/constraintlayout/res/values/values.xml"
sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' "$values"

rm -rf "$aars/classes/META-INF"
(cd "$aars/classes" && jar cf ../libs.jar .)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${libres[@]}" \
    -I "$framework" \
    -J target/generated-sources/r \
    -F target/resources.ap_ \
    --extra-packages "$extra"

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/target/assets
android_custom_package=app.garveLin.torqueMotors
PROPS
